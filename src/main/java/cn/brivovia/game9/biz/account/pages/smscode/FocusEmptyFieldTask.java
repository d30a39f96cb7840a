/*
 * Runnable that moves focus and the soft keyboard to the first empty field of the login dialog,
 * checking the account field before the password field, and does nothing when both already hold
 * text.
 */
package cn.brivovia.game9.biz.account.pages.smscode;

import android.text.TextUtils;

import cn.brivovia.game9.biz.account.common.ViewUtils;

class FocusEmptyFieldTask implements Runnable {
    final LoginDialogPage page;

    FocusEmptyFieldTask(LoginDialogPage page) {
        this.page = page;
    }

    @Override
    public void run() {
        if (TextUtils.isEmpty(page.accountEdit.getText())) {
            ViewUtils.focusAndShowKeyboard(page.accountEdit);
        } else if (TextUtils.isEmpty(page.passwordEdit.getText())) {
            ViewUtils.focusAndShowKeyboard(page.passwordEdit);
        }
    }
}
