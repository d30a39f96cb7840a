/*
 * Key listener on the login dialog that reacts to a first Enter press: while the captcha layout is
 * shown it resets a pending captcha, otherwise it starts a login.
 */
package cn.brivovia.game9.biz.account.pages.smscode;

import android.view.KeyEvent;
import android.view.View;

class LoginButtonKeyListener implements View.OnKeyListener {
    final LoginDialogPage page;

    LoginButtonKeyListener(LoginDialogPage page) {
        this.page = page;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the first key-down counts, so a held key or the key-up never repeats the action.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            // With the captcha shown the event is not consumed, even when the captcha was reset.
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && page.captchaLayout.isShown()) {
                if (page.captchaPending) {
                    page.applyVisibility(false);
                    page.setCaptchaInput("");
                }
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                page.attemptLogin();
                return true;
            }
        }

        return false;
    }
}
