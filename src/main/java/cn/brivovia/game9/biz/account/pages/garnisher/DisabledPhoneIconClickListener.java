/*
 * Click handler for the icon form of phone login while it is turned off; each tap only shows a
 * toast saying phone number login is temporarily unavailable.
 */
package cn.brivovia.game9.biz.account.pages.garnisher;

import android.view.View;

import cn.brivovia.game9.biz.account.login2.DeviceUtils;

class DisabledPhoneIconClickListener implements View.OnClickListener {
    final SmartIconLoginGarnisher garnisher;

    DisabledPhoneIconClickListener(SmartIconLoginGarnisher smartIconLoginGarnisher) {
        this.garnisher = smartIconLoginGarnisher;
    }

    @Override
    public void onClick(View view) {
        DeviceUtils.showToast("手机号登录暂时不可用");
    }
}
