/*
 * Runnable posted while the register page sets up its views; it focuses the password field and
 * opens the keyboard only if that field is still empty.
 */
package cn.brivovia.game9.biz.account.pages.smscode;

import android.text.TextUtils;

import cn.brivovia.game9.biz.account.common.ViewUtils;

class FocusPasswordTask implements Runnable {
    final RegisterDialogPage page;

    FocusPasswordTask(RegisterDialogPage page) {
        this.page = page;
    }

    @Override
    public void run() {
        if (TextUtils.isEmpty(page.passwordEdit.getText())) {
            ViewUtils.focusAndShowKeyboard(page.passwordEdit);
        }
    }
}
