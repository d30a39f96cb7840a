/*
 * Button counterpart of UcIconClickListener; each tap calls LoginFacade.loginByType with type 6
 * and the flag stored at construction.
 */
package cn.brivovia.game9.biz.account.pages.garnisher;

import android.view.View;

import cn.brivovia.game9.biz.account.login.LoginFacade;

class UcLoginClickListener implements View.OnClickListener {
    final LoginButtonGarnisher garnisher;
    final boolean flag;

    UcLoginClickListener(LoginButtonGarnisher loginButtonGarnisher, boolean z) {
        this.garnisher = loginButtonGarnisher;
        this.flag = z;
    }

    @Override
    public void onClick(View view) {
        LoginFacade.loginByType(6, flag);
    }
}
