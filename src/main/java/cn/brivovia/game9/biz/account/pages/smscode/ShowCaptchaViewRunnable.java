/*
 * Switches the SMS send page into captcha mode after a captcha-related reply. It hides the info
 * and password rows, relabels the submit button, shows the captcha row and asks the garnisher for
 * a fresh captcha for the callback's phone.
 */
package cn.brivovia.game9.biz.account.pages.smscode;

import android.view.View;
import android.widget.Button;

import cn.brivovia.game9.R;
import cn.brivovia.game9.biz.account.pages.garnisher.CaptchaGarnisher;

class ShowCaptchaViewRunnable implements Runnable {
    final SmsSendCallback callback;
    final CaptchaGarnisher captcha;

    ShowCaptchaViewRunnable(SmsSendCallback callback, CaptchaGarnisher captcha) {
        this.callback = callback;
        this.captcha = captcha;
    }

    public void run() {
        this.callback.page.findView(R.id.account_login_info).setVisibility(View.GONE);
        this.callback.page.findView(R.id.account_password_layout).setVisibility(View.GONE);
        ((Button) this.callback.page.findView(R.id.account_smscode_submit_button)).setText("提交");
        this.callback.page.captchaLayout.setVisibility(View.VISIBLE);
        // The image is refreshed after the row becomes visible, and it is keyed by the phone the
        // send was attempted with.
        this.captcha.refreshCaptcha(this.callback.phone, null);
    }
}
