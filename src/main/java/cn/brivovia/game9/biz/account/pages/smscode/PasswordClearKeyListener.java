/*
 * Key listener on the login dialog's password field: on the first press of Delete while the page
 * is in captcha mode, it calls applyVisibility(false) and empties the captcha input.
 */
package cn.brivovia.game9.biz.account.pages.smscode;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

class PasswordClearKeyListener implements View.OnKeyListener {
    final LoginDialogPage page;

    PasswordClearKeyListener(LoginDialogPage page) {
        this.page = page;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        Log.i("zl", "mPasswordEditText onkey call");
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            if(event.getKeyCode() != KeyEvent.KEYCODE_BACK && event.getKeyCode() == KeyEvent.KEYCODE_DEL){
                if (page.isCaptchaMode()) {
                    page.applyVisibility(false);
                    page.setCaptchaInput("");
                }
            }
        }
        // The event is never consumed, so the field still deletes the character.
        return false;
    }
}
