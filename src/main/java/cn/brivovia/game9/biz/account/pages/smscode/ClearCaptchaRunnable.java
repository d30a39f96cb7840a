/*
 * Clears the captcha field of the login page reached through a login result callback, and is
 * posted through ThreadPools.
 */
package cn.brivovia.game9.biz.account.pages.smscode;

class ClearCaptchaRunnable implements Runnable {
    final LoginResultCallback callback;

    ClearCaptchaRunnable(LoginResultCallback callback) {
        this.callback = callback;
    }

    public void run() {
        this.callback.loginPage.captchaEdit.setText("");
    }
}
