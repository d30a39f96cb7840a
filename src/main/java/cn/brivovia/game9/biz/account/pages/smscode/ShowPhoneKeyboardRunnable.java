/*
 * Focuses the phone field and shows the keyboard only while the field is still empty. A number
 * that is already filled in leaves the keyboard closed.
 */
package cn.brivovia.game9.biz.account.pages.smscode;

import android.text.TextUtils;

import cn.brivovia.game9.biz.account.common.ViewUtils;

class ShowPhoneKeyboardRunnable implements Runnable {
    final SmsCodeSendPage smsCodeSendPage;

    ShowPhoneKeyboardRunnable(SmsCodeSendPage smsCodeSendDialogPage) {
        this.smsCodeSendPage = smsCodeSendDialogPage;
    }

    public void run() {
        if (TextUtils.isEmpty(smsCodeSendPage.phoneEdit.getText())) {
            ViewUtils.focusAndShowKeyboard(smsCodeSendPage.phoneEdit);
        }
    }
}
