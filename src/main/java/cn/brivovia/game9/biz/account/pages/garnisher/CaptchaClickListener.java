/*
 * Click handler shared by the captcha label and image; a tap asks its CaptchaGarnisher to reload
 * the captcha for the stored user name.
 */
package cn.brivovia.game9.biz.account.pages.garnisher;

import android.view.View;

class CaptchaClickListener implements View.OnClickListener {
    final CaptchaGarnisher garnisher;
    private String userName;

    public CaptchaClickListener(CaptchaGarnisher captchaGarnisher, String str) {
        this.garnisher = captchaGarnisher;
        this.userName = str;
    }

    @Override
    public void onClick(View view) {
        // Ignores taps while a refresh is running, so repeated taps don't start overlapping
        // fetches.
        if (!this.garnisher.loading.booleanValue()) {
            this.garnisher.refreshCaptcha(this.userName, null);
        }
    }
}
