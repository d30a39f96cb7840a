/*
 * Focuses the SMS code field and opens the soft keyboard, but only while the field is still empty,
 * so text already typed is left alone.
 */
package cn.brivovia.game9.biz.account.pages;

import android.text.TextUtils;

import cn.brivovia.game9.biz.account.common.ViewUtils;

class ShowKeyboardTask implements Runnable {
    final SmsCodeLoginPage page;

    ShowKeyboardTask(SmsCodeLoginPage page) {
        this.page = page;
    }

    @Override
    public void run() {
        if (TextUtils.isEmpty(page.smsCodeEdit.getText())) {
            ViewUtils.focusAndShowKeyboard(page.smsCodeEdit);
        }
    }
}
