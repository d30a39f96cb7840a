/*
 * Editor-action listener that moves focus to the SMS code field when the keyboard sends the Next
 * action.
 */
package cn.brivovia.game9.biz.account.pages.smscode;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class FocusNextOnEnterListener implements TextView.OnEditorActionListener {
    final SmsCodeLoginPage page;

    FocusNextOnEnterListener(SmsCodeLoginPage page) {
        this.page = page;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean passed;
        if ((passed = actionId == EditorInfo.IME_ACTION_NEXT)) {
            page.smsCodeEdit.requestFocus();
        }
        // True only for Next marks the action consumed; any other action falls through to the
        // field's default handling.
        return passed;
    }
}
