/*
 * Key listener that starts a login on the login dialog at the first Enter press without consuming
 * the event.
 */
package cn.brivovia.game9.biz.account.pages.smscode;

import android.view.KeyEvent;
import android.view.View;

class SubmitOnEnterKeyListener implements View.OnKeyListener {
    final LoginDialogPage page;

    SubmitOnEnterKeyListener(LoginDialogPage page) {
        this.page = page;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                page.attemptLogin();
            }
        }
        // Because it returns false even after a login, the view's own Enter handling still runs.
        return false;
    }
}
