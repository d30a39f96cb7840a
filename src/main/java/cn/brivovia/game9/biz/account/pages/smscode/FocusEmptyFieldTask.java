package cn.brivovia.game9.biz.account.pages.smscode;

import android.text.TextUtils;

import cn.brivovia.game9.biz.account.common.ViewUtils;

/**
 * Focuses the first empty field, checking the timer before the SMS code. If both hold text, focus
 * is left alone.
 */
class FocusEmptyFieldTask implements Runnable {
    final SmsCodeLoginPage page;

    FocusEmptyFieldTask(SmsCodeLoginPage page) {
        this.page = page;
    }

    @Override
    public void run() {
        if (TextUtils.isEmpty(page.timer.getText())) {
            ViewUtils.focusAndShowKeyboard(page.timer);
        } else if (TextUtils.isEmpty(page.smsCodeEdit.getText())) {
            ViewUtils.focusAndShowKeyboard(page.smsCodeEdit);
        }
    }
}
