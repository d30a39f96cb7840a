/*
 * Lets the Enter key in the captcha field submit the SMS login page by calling its login().
 */
package cn.brivovia.game9.biz.account.pages;

import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnKeyListener;

class CaptchaKeyListener implements OnKeyListener {
    final SmsCodeLoginPage page;

    CaptchaKeyListener(SmsCodeLoginPage page) {
        this.page = page;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the first key-down of Enter triggers login, so holding the key does not resend.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getRepeatCount() == 0) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            page.login();
        }

        // Returning false leaves the event unconsumed, so the field still handles Enter itself.
        return false;
    }
}
