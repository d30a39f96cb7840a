/*
 * Runnable posted by LoginCallback on code 101 only while the captcha layout is already visible;
 * running it calls show on the CaptchaGarnisher built for that failure.
 */
package cn.brivovia.game9.biz.account.pages;

import cn.brivovia.game9.biz.account.pages.garnisher.CaptchaGarnisher;

/*
 * 密码错误之后确保显示验证码控件
 */
class ShowPasswordErrorTask implements Runnable {
    final LoginCallback outer;
    final CaptchaGarnisher tip;

    ShowPasswordErrorTask(LoginCallback outer, CaptchaGarnisher tip) {
        this.outer = outer;
        this.tip = tip;
    }

    @Override
    public void run() {
        tip.show();
    }
}
