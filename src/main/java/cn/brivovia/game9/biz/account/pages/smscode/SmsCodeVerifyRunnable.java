/*
 * Runs on behalf of LoginResultCallback when the login reply asks for a captcha or rejects one. It
 * switches the login page into captcha mode through applyVisibility(true) and then refreshes the
 * captcha for the user name from the reply.
 */
package cn.brivovia.game9.biz.account.pages.smscode;

import cn.brivovia.game9.biz.account.pages.garnisher.CaptchaGarnisher;
import cn.brivovia.game9.biz.account.request.UserInfo2;

class SmsCodeVerifyRunnable implements Runnable {
    final LoginResultCallback callback;
    final CaptchaGarnisher captcha;
    final UserInfo2 userInfo;

    SmsCodeVerifyRunnable(LoginResultCallback callback, CaptchaGarnisher captcha, UserInfo2 userInfo) {
        this.callback = callback;
        this.captcha = captcha;
        this.userInfo = userInfo;
    }

    public void run() {
        this.callback.loginPage.applyVisibility(true);
        this.captcha.refreshCaptcha(this.userInfo.getUserName(), null);
    }
}
