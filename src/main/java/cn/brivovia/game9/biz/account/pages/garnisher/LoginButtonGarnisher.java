/*
 * Configures one TextView as a login button by setting its label, left drawable and click listener
 * for either the Uc or the phone login option. The boolean passed in is stored in the listener and
 * forwarded to LoginFacade.loginByType on click.
 */
package cn.brivovia.game9.biz.account.pages.garnisher;

import android.widget.TextView;

import cn.brivovia.game9.R;
import cn.brivovia.game9.biz.account.login2.FlagStore;
import cn.brivovia.game9.biz.account.database.StoreProvider;

public class LoginButtonGarnisher {
    TextView button;

    public LoginButtonGarnisher(TextView textView) {
        this.button = textView;
    }

    public void showUcLogin(boolean z) {
        this.button.setText("UC号登录");
        this.button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.account_img_smarticon_uc, 0, 0, 0);
        this.button.setOnClickListener(new UcLoginClickListener(this, z));
    }

    /**
     * Disabled only when the disableSmsCode flag is set and no account is stored. For example, the
     * flag with zero accounts gives the greyed drawable and a toast-only listener. The flag with
     * one stored account, or no flag, gives the active button.
     */
    public void showPhoneLogin(boolean z) {
        boolean isFlag = FlagStore.isFlag("disableSmsCode");
        boolean z2 = StoreProvider.getUserSession().listAllAccounts().size() > 0;
        if (isFlag && !z2) {
            this.button.setText("手机号登录");
            this.button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.account_img_smarticon_phone_dis, 0, 0, 0);
            this.button.setOnClickListener(new DisabledPhoneLoginClickListener(this));
            return;
        }
        this.button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.account_img_smarticon_phone, 0, 0, 0);
        this.button.setText("手机号登录");
        this.button.setOnClickListener(new PhoneLoginClickListener(this, z));
    }
}
