/*
 * Runnable that shows a captcha section that has already been built.
 */
package cn.brivovia.game9.biz.account.pages;

import cn.brivovia.game9.biz.account.pages.garnisher.CaptchaGarnisher;

/**
 * Shows the captcha section built by SmsCodeLoginCallback.
 */
class ShowCaptchaTask implements Runnable {
    /**
     * Kept with the task but not used in run.
     */
    final SmsCodeLoginCallback callback;
    final CaptchaGarnisher view;

    ShowCaptchaTask(SmsCodeLoginCallback callback, CaptchaGarnisher view) {
        this.callback = callback;
        this.view = view;
    }

    @Override
    public void run() {
        // Posted through ThreadPools rather than run inside the result callback.
        view.show();
    }
}
