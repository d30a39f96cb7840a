package cn.brivovia.game9.biz.account.pages;

import android.view.KeyEvent;
import android.view.View;

/**
 * Key listener for the registration form that calls the fragment's submitRegister on the first
 * Enter press and lets the field handle every key.
 */
class RegisterEnterKeyListener implements View.OnKeyListener {
    /**
     * Kept for the listener's lifetime so each Enter submits the same fragment.
     */
    final UcidRegisterFragment fragment;

    RegisterEnterKeyListener(UcidRegisterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // Only the first ACTION_DOWN of Enter submits, so a held key or its key-up does not send
        // again.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getRepeatCount() == 0)
                && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            fragment.submitRegister();
        }
        // Returns false so the EditText still handles the key itself.
        return false;
    }
}
