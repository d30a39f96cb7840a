/*
 * Runnable that opens the keyboard on the phone field of SmsCodeSendPage only when the field is
 * still empty.
 */
package cn.brivovia.game9.biz.account.pages;

import android.text.TextUtils;

import cn.brivovia.game9.biz.account.common.ViewUtils;

/**
 * Focuses the phone field with the keyboard up, unless a number was passed in.
 */
class ShowPhoneKeyboardTask implements Runnable {
    final SmsCodeSendPage page;

    ShowPhoneKeyboardTask(SmsCodeSendPage page) {
        this.page = page;
    }

    @Override
    public void run() {
        // The check happens when the task runs, so a number filled in before then suppresses the
        // keyboard.
        if (TextUtils.isEmpty(page.phoneEdit.getText())) {
            ViewUtils.focusAndShowKeyboard(page.phoneEdit);
        }
    }
}
