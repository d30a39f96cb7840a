/*
 * Starts login from the Uc icon tile; each tap calls LoginFacade.loginByType with type 6 and the
 * flag given when the tile was configured.
 */
package cn.brivovia.game9.biz.account.pages.garnisher;

import android.view.View;

import cn.brivovia.game9.biz.account.login.LoginFacade;

class UcIconClickListener implements View.OnClickListener {
    final SmartIconLoginGarnisher garnisher;
    final boolean flag;

    UcIconClickListener(SmartIconLoginGarnisher smartIconLoginGarnisher, boolean z) {
        this.garnisher = smartIconLoginGarnisher;
        this.flag = z;
    }

    @Override
    public void onClick(View view) {
        LoginFacade.loginByType(6, flag);
    }
}
