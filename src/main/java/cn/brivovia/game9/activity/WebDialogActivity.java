/*
 * Hosts a page in a translucent window over the caller. On finish it hands the page's argument
 * bundle back to the caller as the result, so values the page wrote into it reach the caller.
 */
package cn.brivovia.game9.activity;

import android.content.Intent;
import android.os.Bundle;

/**
 * Shows a page over the caller in a translucent window (web dialog, comment dialog). The page's
 * arguments travel in the "args" extra; on finishing they go back to the caller as the result
 * (extra "args"), carrying what the page wrote into them (callbackParam, callback_event_type).
 */
public class WebDialogActivity extends FragmentContainerActivity {

    @Override
    public void finish() {
        Intent intent = getIntent();
        Bundle args = intent == null ? null : intent.getBundleExtra("args");
        // With no args extra no result is set, so the caller receives RESULT_CANCELED.
        if (args != null) {
            // The bundle from the launching intent is returned as it is, holding whatever the page
            // wrote into it.
            setResult(RESULT_OK, new Intent().putExtra("args", args));
        }
        super.finish();
    }
}
