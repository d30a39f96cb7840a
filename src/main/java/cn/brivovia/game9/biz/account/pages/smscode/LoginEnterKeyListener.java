/*
 * Key listener that starts a login on the login dialog at the first Enter press and consumes that
 * event; every other key event passes through unhandled.
 */
package cn.brivovia.game9.biz.account.pages.smscode;

import android.view.KeyEvent;
import android.view.View;

class LoginEnterKeyListener implements View.OnKeyListener {
    final LoginDialogPage page;

    LoginEnterKeyListener(LoginDialogPage page) {
        this.page = page;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                page.attemptLogin();
                return true;
            }
        }
        return false;
    }
}
