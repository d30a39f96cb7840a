/*
 * Runnable posted by LoginCallback through ThreadPools for result codes 13 and 12; running it
 * calls show on the CaptchaGarnisher built for that failed login.
 */
package cn.brivovia.game9.biz.account.pages;

import cn.brivovia.game9.biz.account.pages.garnisher.CaptchaGarnisher;

/*
* 显示验证码控件
*/
class ShowLoginTipTask implements Runnable {
    final LoginCallback outer;
    final CaptchaGarnisher tip;

    ShowLoginTipTask(LoginCallback outer, CaptchaGarnisher tip) {
        this.outer = outer;
        this.tip = tip;
    }

    @Override
    public void run() {
        tip.show();
    }
}
