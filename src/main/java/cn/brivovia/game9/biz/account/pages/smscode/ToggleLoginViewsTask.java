/*
 * Runnable that switches the login dialog between its normal form and a captcha-submit form; it
 * does nothing once the page is no longer active.
 */
package cn.brivovia.game9.biz.account.pages.smscode;

import android.view.View;
import android.widget.Button;

import cn.brivovia.game9.R;

class ToggleLoginViewsTask implements Runnable {
    final LoginDialogPage page;
    /**
     * True shows the captcha form; false restores the normal login form.
     */
    final boolean submitMode;

    ToggleLoginViewsTask(LoginDialogPage page, boolean submitMode) {
        this.page = page;
        this.submitMode = submitMode;
    }

    @Override
    public void run() {
        if (page.isActive()) {
            // Submit mode hides the login info, account row and forgot-password link, gives the
            // button a fixed submit label and shows the captcha layout.
            if (submitMode) {
                page.findView(R.id.account_login_info).setVisibility(View.GONE);
                page.findView(R.id.account_ucidlogin_accountlayout_relativelayout).setVisibility(View.GONE);
                page.findView(R.id.account_ucidlogin_forgetpassword_textview).setVisibility(View.GONE);
                ((Button) page.findView(R.id.account_ucidlogin_login_button)).setText("提交");
                page.captchaLayout.setVisibility(View.VISIBLE);
            } else {
                page.findView(R.id.account_login_info).setVisibility(View.VISIBLE);
                page.findView(R.id.account_ucidlogin_accountlayout_relativelayout).setVisibility(View.VISIBLE);
                page.findView(R.id.account_ucidlogin_forgetpassword_textview).setVisibility(View.VISIBLE);
                ((Button) page.findView(R.id.account_ucidlogin_login_button)).setText(page.getActivity().getString(R.string.login_immediately));
                page.captchaLayout.setVisibility(View.GONE);
            }
        }
    }
}
