/*
 * Runnable that TicketLoginCallback posts for result codes 12 and 13. It has the fragment, reached
 * through the callback, show the captcha section, then refreshes the captcha for the login's user
 * name.
 */
package cn.brivovia.game9.biz.account.pages.smscode;

import cn.brivovia.game9.biz.account.pages.garnisher.CaptchaGarnisher;
import cn.brivovia.game9.biz.account.request.UserInfo2;

class ReturnToLoginTask implements Runnable{
    
    final TicketLoginCallback callback;

    final CaptchaGarnisher captcha;

    final UserInfo2 userInfo;
    
    ReturnToLoginTask(TicketLoginCallback callback, CaptchaGarnisher captcha, UserInfo2 userInfo) {
        this.callback = callback;
        this.captcha = captcha;
        this.userInfo = userInfo;
    }

    @Override
    public void run() {
        callback.outer.setCaptchaShown(true);
        captcha.refreshCaptcha(userInfo.getUserName(), null);
    }
}
