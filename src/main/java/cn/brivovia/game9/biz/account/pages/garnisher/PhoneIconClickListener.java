/*
 * Starts phone login from the icon tile by picking a login type from whether any account is stored
 * and passing it, with the saved flag, to LoginFacade.loginByType.
 */
package cn.brivovia.game9.biz.account.pages.garnisher;

import android.view.View;

import cn.brivovia.game9.biz.account.login.LoginFacade;
import cn.brivovia.game9.biz.account.database.StoreProvider;

import java.util.List;

class PhoneIconClickListener implements View.OnClickListener {
    final SmartIconLoginGarnisher garnisher;
    final boolean flag;

    PhoneIconClickListener(SmartIconLoginGarnisher smartIconLoginGarnisher, boolean z) {
        this.garnisher = smartIconLoginGarnisher;
        this.flag = z;
    }

    @Override
    public void onClick(View view) {
        // Clickability is switched off and back on before loginByType runs, and a null account
        // list counts the same as an empty one.
        garnisher.container.setClickable(false);
        List accounts = StoreProvider.getUserSession().listAllAccounts();
        // Login type 3 when accounts are stored, otherwise 1
        int loginType = (accounts == null || accounts.size() <= 0) ? 1 : 3;
        garnisher.container.setClickable(true);
        LoginFacade.loginByType(loginType, flag);
    }
}
