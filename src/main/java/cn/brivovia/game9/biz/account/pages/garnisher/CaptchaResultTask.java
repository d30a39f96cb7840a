/*
 * Shows the outcome of a captcha fetch. The Drawable becomes the label's background, with empty
 * text on success or a refresh-failed text when it is null. Then the spin stops and focus and the
 * keyboard go to the input.
 */
package cn.brivovia.game9.biz.account.pages.garnisher;

import android.graphics.drawable.Drawable;

import cn.brivovia.game9.biz.account.common.ViewUtils;

class CaptchaResultTask implements Runnable {
    final Drawable drawable;
    final CaptchaGarnisher garnisher;

    CaptchaResultTask(CaptchaGarnisher captchaGarnisher, Drawable drawable) {
        this.garnisher = captchaGarnisher;
        this.drawable = drawable;
    }

    @Override
    public void run() {
        this.garnisher.captchaInput.setText("");
        if (drawable != null) {
            this.garnisher.captchaText.setText("");
        } else {
            this.garnisher.captchaText.setText("刷新失败");
        }
        this.garnisher.captchaText.setBackgroundDrawable(drawable);
        ViewUtils.stopAnimation(this.garnisher.captchaImage);
        // Focusability is set first because requestFocus does not give focus to a view that is not
        // focusable.
        this.garnisher.captchaInput.setFocusable(true);
        this.garnisher.captchaInput.setFocusableInTouchMode(true);
        this.garnisher.captchaInput.requestFocus();
        ViewUtils.showKeyboard(this.garnisher.captchaInput);
    }
}
