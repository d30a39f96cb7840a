/*
 * Editor-action listener that writes a log line and starts a login when the keyboard sends the
 * Done action.
 */
package cn.brivovia.game9.biz.account.pages.smscode;

import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class LoginOnDoneListener implements TextView.OnEditorActionListener {
    final LoginDialogPage page;

    LoginOnDoneListener(LoginDialogPage page) {
        this.page = page;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean passed;
        if ((passed = actionId == EditorInfo.IME_ACTION_DONE)) {
            Log.i("zl", "mPasswordEditText setOnEditorActionListener call");
            page.attemptLogin();
        }
        // True only for Done, so other actions such as Next keep their default behaviour.
        return passed;
    }
}
