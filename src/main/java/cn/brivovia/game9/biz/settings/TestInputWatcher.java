/*
 * TextWatcher that acts only after each change. It enables the fragment's positiveButton when the
 * trimmed text is non-empty and disables it otherwise.
 */
package cn.brivovia.game9.biz.settings;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Enables the OK button of the debug test dialog once something is typed.
 */
class TestInputWatcher implements TextWatcher {
    final MainSettingsFragment settingsFragment;

    TestInputWatcher(MainSettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Text typed while positiveButton is still null is ignored.
        if (settingsFragment.positiveButton != null) {
            // Trimming keeps the button disabled for input of only spaces.
            settingsFragment.positiveButton.setEnabled(s.toString().trim().length() > 0);
        }
    }
}
