/*
 * Configures an icon-and-label login tile inside a LinearLayout and switches it between the Uc and
 * the phone login option. The container itself receives the click listener. The Default methods
 * pass false as the flag, which the listeners forward to LoginFacade.loginByType. Phone login gets
 * a disabled icon and a toast-only listener when the disableSmsCode flag is set and no account is
 * stored.
 */
package cn.brivovia.game9.biz.account.pages.garnisher;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.brivovia.game9.R;
import cn.brivovia.game9.biz.account.login2.FlagStore;
import cn.brivovia.game9.biz.account.database.StoreProvider;

public class SmartIconLoginGarnisher {
    LinearLayout container;
    private ImageView iconImage;
    private TextView iconText;

    /**
     * The container is stored before the image and text are found inside it; setContainer later
     * changes only the click target, not these two views.
     */
    public SmartIconLoginGarnisher(LinearLayout linearLayout) {
        setContainer(linearLayout);
        this.iconImage = (ImageView) linearLayout.findViewById(R.id.account_smarticonlogin_imageview);
        this.iconText = (TextView) linearLayout.findViewById(R.id.account_smarticonlogin_textview);
    }

    public void showUcLoginDefault() {
        showUcLogin(false);
    }

    public void showUcLogin(boolean z) {
        this.iconImage.setImageResource(R.drawable.account_img_smarticon_uc);
        this.iconText.setText("UC号登录");
        container.setOnClickListener(new UcIconClickListener(this, z));
    }

    public void showPhoneLoginDefault() {
        showPhoneLogin(false);
    }

    public void showPhoneLogin(boolean z) {
        boolean isFlag = FlagStore.isFlag("disableSmsCode");
        // Example: with the flag set and zero accounts the tile is disabled; with the flag set and
        // one account, or with no flag, it stays active.
        boolean z2 = StoreProvider.getUserSession().listAllAccounts().size() > 0;
        if (isFlag && !z2) {
            this.iconImage.setImageResource(R.drawable.account_img_smarticon_phone_dis);
            this.iconText.setText("手机号登录");
            container.setOnClickListener(new DisabledPhoneIconClickListener(this));
            return;
        }
        this.iconImage.setImageResource(R.drawable.account_img_smarticon_phone);
        this.iconText.setText("手机号登录");
        container.setOnClickListener(new PhoneIconClickListener(this, z));
    }

    public void setContainer(LinearLayout linearLayout) {
        this.container = linearLayout;
    }
}
