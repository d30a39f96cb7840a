package cn.brivovia.game9.biz.account.pages.smscode;

import android.view.KeyEvent;
import android.view.View;

class PhoneKeyListener implements View.OnKeyListener {
    final SmsCodeSendPage page;

    PhoneKeyListener(SmsCodeSendPage page) {
        this.page = page;
    }

    /**
     * Only the first ACTION_DOWN of KEYCODE_ENTER submits. Repeats and other keys return
     * false and are not consumed.
     */
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN || event.getRepeatCount() != 0 || event.getKeyCode() != KeyEvent.KEYCODE_ENTER) {
            return false;
        }
        page.submitSmsCode();
        return true;
    }
}
