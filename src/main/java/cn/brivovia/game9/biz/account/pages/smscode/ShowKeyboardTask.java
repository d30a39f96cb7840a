/*
 * Runnable posted at the end of view setup. It focuses the phone field and opens the keyboard only
 * when no number was prefilled.
 */
package cn.brivovia.game9.biz.account.pages.smscode;

import android.text.TextUtils;

import cn.brivovia.game9.biz.account.common.ViewUtils;

class ShowKeyboardTask implements Runnable {

    final TicketLoginFragment outer;

    ShowKeyboardTask(TicketLoginFragment outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        if(TextUtils.isEmpty(outer.phoneEdit.getText())) {
            ViewUtils.focusAndShowKeyboard(outer.phoneEdit);
        }
    }

}
