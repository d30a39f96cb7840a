package cn.brivovia.game9.biz.account.pages;

import cn.brivovia.game9.biz.account.pages.garnisher.CaptchaGarnisher;

/**
 * Shows the captcha section built by LoginCallback2.
 */
class ShowCaptchaTask2 implements Runnable {
    final LoginCallback2 callback;
    final CaptchaGarnisher view;

    ShowCaptchaTask2(LoginCallback2 callback, CaptchaGarnisher view) {
        this.callback = callback;
        this.view = view;
    }

    @Override
    public void run() {
        // Posted through ThreadPools rather than run inside the result callback.
        view.show();
    }
}
