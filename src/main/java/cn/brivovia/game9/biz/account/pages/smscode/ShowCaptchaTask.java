/*
 * Runnable posted by RegisterCallback after a captcha-related failure: it hides the register
 * page's password row, relabels the register button with the submit string, shows the captcha
 * layout and asks the captcha helper to refresh the captcha for the stored id.
 */
package cn.brivovia.game9.biz.account.pages.smscode;

import android.widget.Button;

import cn.brivovia.game9.R;
import cn.brivovia.game9.biz.account.pages.garnisher.CaptchaGarnisher;

class ShowCaptchaTask implements Runnable {
    final RegisterCallback callback;
    final CaptchaGarnisher successPage;
    final String account;

    ShowCaptchaTask(RegisterCallback callback, CaptchaGarnisher captchaPage, String cid) {
        this.callback = callback;
        this.successPage = captchaPage;
        this.account = cid;
    }

    @Override
    public void run() {
        callback.page.findView(R.id.account_ucidregister_password_linearlayout).setVisibility(
                android.view.View.GONE);
        ((Button) callback.page
                .findView(R.id.account_ucidregister_register_button))
                .setText(R.string.submit);

        callback.page.captchaLayout.setVisibility(android.view.View.VISIBLE);

        successPage.refreshCaptcha(account, null);
    }
}
