/*
 * Key listener for the captcha field. The first ENTER key-down, with auto-repeats ignored, starts
 * the fragment's login and is reported as consumed. Every other key event is left to the view.
 */
package cn.brivovia.game9.biz.account.pages.smscode;

import android.view.KeyEvent;
import android.view.View;

class CaptchaEnterConsumer implements View.OnKeyListener {
    
    final TicketLoginFragment outer;

    CaptchaEnterConsumer(TicketLoginFragment outer) {
        this.outer = outer;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean consumed = false;
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                outer.login();
                consumed = true;
            }
        }
        return consumed;
    }

}
