/*
 * Submits the SMS send page when Enter is pressed in its captcha field. Only the first key-down of
 * Enter counts, so holding the key submits once; other events return false and are not consumed.
 */
package cn.brivovia.game9.biz.account.pages.smscode;

import android.view.KeyEvent;
import android.view.View;

class CaptchaKeyListener implements View.OnKeyListener {
    final SmsCodeSendPage page;

    CaptchaKeyListener(SmsCodeSendPage page) {
        this.page = page;
    }

    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN || event.getRepeatCount() != 0 || event.getKeyCode() != KeyEvent.KEYCODE_ENTER) {
            return false;
        }
        page.submitSmsCode();
        return true;
    }
}
