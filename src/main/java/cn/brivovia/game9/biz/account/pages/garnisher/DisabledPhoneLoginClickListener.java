/*
 * Button counterpart of DisabledPhoneIconClickListener; a tap only shows the toast that phone
 * number login is temporarily unavailable.
 */
package cn.brivovia.game9.biz.account.pages.garnisher;

import android.view.View;

import cn.brivovia.game9.biz.account.login2.DeviceUtils;

class DisabledPhoneLoginClickListener implements View.OnClickListener {
    final LoginButtonGarnisher garnisher;

    DisabledPhoneLoginClickListener(LoginButtonGarnisher loginButtonGarnisher) {
        this.garnisher = loginButtonGarnisher;
    }

    @Override
    public void onClick(View view) {
        DeviceUtils.showToast("手机号登录暂时不可用");
    }
}
