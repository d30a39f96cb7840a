/*
 * Applies the view changes for the start of a captcha refresh: it empties the input, removes the
 * label's background image, shows a refreshing text and starts rotating the image view.
 */
package cn.brivovia.game9.biz.account.pages.garnisher;

import android.os.Build;

import cn.brivovia.game9.biz.account.common.ViewUtils;

class CaptchaRefreshingTask implements Runnable {
    final CaptchaGarnisher garnisher;

    CaptchaRefreshingTask(CaptchaGarnisher captchaGarnisher) {
        this.garnisher = captchaGarnisher;
    }

    @Override
    public void run() {
        this.garnisher.captchaInput.setText("");
        // setBackground exists from API 16; older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            this.garnisher.captchaText.setBackground(null);
        } else {
            this.garnisher.captchaText.setBackgroundDrawable(null);
        }
        this.garnisher.captchaText.setText("刷新中");
        ViewUtils.startRotateAnimation(this.garnisher.captchaImage);
    }
}
