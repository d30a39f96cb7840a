/*
 * Background step of a captcha refresh that fetches the image for the user name and passes the
 * result, possibly null, to showResult.
 */
package cn.brivovia.game9.biz.account.pages.garnisher;

class CaptchaLoadTask implements Runnable {
    final CaptchaGarnisher captchaGarnisher;
    final String userName;

    CaptchaLoadTask(CaptchaGarnisher captchaGarnisher, String str) {
        this.captchaGarnisher = captchaGarnisher;
        this.userName = str;
    }

    @Override
    public void run() {
        this.captchaGarnisher.showResult(this.captchaGarnisher.fetchCaptcha(this.userName));
    }
}
