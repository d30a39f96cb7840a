/*
 * Key listener for the phone field that consumes the first Enter press and calls the page's
 * submit.
 */
package cn.brivovia.game9.biz.account.pages;

import android.view.KeyEvent;
import android.view.View;

/**
 * Enter in the phone field sends the SMS code request.
 */
class PhoneKeyListener implements View.OnKeyListener {
    final SmsCodeSendPage page;

    PhoneKeyListener(SmsCodeSendPage page) {
        this.page = page;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Anything other than the first key-down of Enter (a repeat, a key-up, another key)
        // returns false, so the field handles it normally.
        if (event.getAction() != KeyEvent.ACTION_DOWN || event.getRepeatCount() != 0 || event.getKeyCode() != KeyEvent.KEYCODE_ENTER) {
            return false;
        }
        page.submit();
        // Returning true consumes the Enter, so the field does not act on it as well.
        return true;
    }
}
