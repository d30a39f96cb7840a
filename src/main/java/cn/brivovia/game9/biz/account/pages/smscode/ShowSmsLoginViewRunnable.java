/*
 * Toggles the SMS login page between captcha entry and normal login. When show is true, the info
 * and SMS entry rows are hidden, the button reads the submit label and the captcha row appears.
 */
package cn.brivovia.game9.biz.account.pages.smscode;

import android.view.View;
import android.widget.Button;

import cn.brivovia.game9.R;

class ShowSmsLoginViewRunnable implements Runnable {
    final SmsCodeLoginPage page;
    final boolean show;

    ShowSmsLoginViewRunnable(SmsCodeLoginPage page, boolean z) {
        this.page = page;
        this.show = z;
    }

    public void run() {
        if (this.show) {
            this.page.findView(R.id.account_login_info).setVisibility(View.GONE);
            this.page.findView(R.id.account_sms_enter_layout).setVisibility(View.GONE);
            ((Button) this.page.findView(R.id.account_smscodelogin_login_button)).setText("提交");
            this.page.captchaLayout.setVisibility(View.VISIBLE);
            return;
        }

        // The false branch undoes each change of the true branch. It restores both rows, sets the
        // button text back to the login string resource and hides the captcha row.
        this.page.findView(R.id.account_login_info).setVisibility(View.VISIBLE);
        this.page.findView(R.id.account_sms_enter_layout).setVisibility(View.VISIBLE);
        ((Button) this.page.findView(R.id.account_smscodelogin_login_button)).setText(this.page.getActivity().getString(R.string.login));
        this.page.captchaLayout.setVisibility(View.GONE);
    }
}
