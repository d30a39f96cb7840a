/*
 * Lets the Enter key in the SMS code field submit login on SmsCodeLoginPage.
 */
package cn.brivovia.game9.biz.account.pages;

import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnKeyListener;

class SmsInputKeyListener implements OnKeyListener {
    final SmsCodeLoginPage page;

    SmsInputKeyListener(SmsCodeLoginPage page) {
        this.page = page;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the first key-down of Enter calls login, so a held key triggers it once.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getRepeatCount() == 0) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            page.login();
        }
        // Returning false lets the field still process the key.
        return false;
    }
}
