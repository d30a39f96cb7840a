/*
 * Handles the OK button of the debug test dialog built in MainSettingsFragment by opening a
 * sub-page through ActivityLauncher with the fragment's context.
 */
package cn.brivovia.game9.biz.settings;

import android.content.DialogInterface;

import cn.brivovia.game9.biz.home.ActivityLauncher;

class TestDialogClickListener implements DialogInterface.OnClickListener {

    final MainSettingsFragment settingsFragment;

    TestDialogClickListener(MainSettingsFragment s) {
        settingsFragment = s;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ActivityLauncher.launchSubActivity(settingsFragment.getContext(), 1019);
    }
}
