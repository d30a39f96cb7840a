/*
 * Key listener on the register page's password field that submits the registration at the first
 * Enter press and consumes it; other key events are left to the field.
 */
package cn.brivovia.game9.biz.account.pages.smscode;

import android.view.KeyEvent;
import android.view.View;

class RegisterPasswordKeyListener implements View.OnKeyListener {
    final RegisterDialogPage page;

    RegisterPasswordKeyListener(RegisterDialogPage page) {
        this.page = page;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                page.submitRegister();
                return true;
            }
        }
        return false;
    }
}
