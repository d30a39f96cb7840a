/*
 * Gives the send page's phone field focus and opens the soft keyboard. It is posted after a
 * too-frequent send reply, so the user can edit the number again.
 */
package cn.brivovia.game9.biz.account.pages.smscode;

import cn.brivovia.game9.biz.account.common.ViewUtils;

class FocusPhoneRunnable implements Runnable {
    final SmsSendCallback callback;

    FocusPhoneRunnable(SmsSendCallback callback) {
        this.callback = callback;
    }

    public void run() {
        // The focusable flags are set before requestFocus because a view that is not focusable
        // ignores the request.
        this.callback.page.phoneEdit.setFocusable(true);
        this.callback.page.phoneEdit.setFocusableInTouchMode(true);
        this.callback.page.phoneEdit.requestFocus();
        ViewUtils.showKeyboard(this.callback.page.phoneEdit);
    }
}
