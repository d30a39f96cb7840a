/*
 * Runnable posted by RegisterCallback through ThreadPools for codes 13 and 12; running it calls
 * show on the CaptchaGarnisher bound to the register page's captcha section.
 */
package cn.brivovia.game9.biz.account.pages;

import cn.brivovia.game9.biz.account.pages.garnisher.CaptchaGarnisher;

/**
 * 拖延显示验证码输入框
 */
class ShowRegisterTipTask implements Runnable {
    final RegisterCallback outer;
    final CaptchaGarnisher tip;

    ShowRegisterTipTask(RegisterCallback outer, CaptchaGarnisher tip) {
        this.outer = outer;
        this.tip = tip;
    }

    @Override
    public void run() {
        tip.show();
    }
}
