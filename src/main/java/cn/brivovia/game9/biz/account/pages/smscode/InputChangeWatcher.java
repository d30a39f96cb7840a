/*
 * Text watcher for an SMS login input: small edits clear the SMS code field, and every change
 * hides the captcha layout.
 */
package cn.brivovia.game9.biz.account.pages.smscode;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class InputChangeWatcher implements TextWatcher {
    final SmsCodeLoginPage page;

    InputChangeWatcher(SmsCodeLoginPage page) {
        this.page = page;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // count is the number of characters just inserted, so typing or deleting one character
        // (count 1 or 0) clears the code, while pasting two or more keeps it.
        if(count <= 1){
            page.smsCodeEdit.setText("");
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // hide the captcha layout
        page.captchaLayout.setVisibility(View.GONE);
    }
}
