package cn.brivovia.game9.biz.account.pages.smscode;

import android.view.KeyEvent;
import android.view.View;

class PhoneKeyListener implements View.OnKeyListener {
    final SmsCodeSendPage page;

    PhoneKeyListener(SmsCodeSendPage page) {
        this.page = page;
    }

    /**
     * Only the first ACTION_DOWN (0) of KEYCODE_ENTER (66) submits. Repeats and other keys return
     * false and are not consumed.
     */
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() != 0 || event.getRepeatCount() != 0 || event.getKeyCode() != 66) {
            return false;
        }
        page.submitSmsCode();
        return true;
    }
}
