/*
 * Button counterpart of PhoneIconClickListener that chooses the login type from the stored account
 * list and calls LoginFacade.loginByType with it and the saved flag.
 */
package cn.brivovia.game9.biz.account.pages.garnisher;

import android.view.View;

import cn.brivovia.game9.biz.account.login.LoginFacade;
import cn.brivovia.game9.biz.account.database.StoreProvider;

import java.util.List;

class PhoneLoginClickListener implements View.OnClickListener {
    final LoginButtonGarnisher garnisher;
    final boolean flag;

    PhoneLoginClickListener(LoginButtonGarnisher loginButtonGarnisher, boolean z) {
        this.garnisher = loginButtonGarnisher;
        this.flag = z;
    }

    @Override
    public void onClick(View view) {
        // The button is disabled and re-enabled around the account lookup, and a null list is
        // treated like an empty one.
        garnisher.button.setClickable(false);
        List accounts = StoreProvider.getUserSession().listAllAccounts();
        // Login type 3 when accounts are stored, otherwise 1
        int loginType = (accounts == null || accounts.size() <= 0) ? 1 : 3;
        garnisher.button.setClickable(true);
        LoginFacade.loginByType(loginType, flag);
    }
}
