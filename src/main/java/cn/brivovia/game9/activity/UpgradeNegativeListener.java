/*
 * Listens to the buttons of the normal upgrade dialog. Upgrading starts the upgrade service with
 * the new client's address; rejecting sets the application's reject flag and stores when the
 * rejection happened.
 */
package cn.brivovia.game9.activity;

import cn.brivovia.game9.biz.base.ui.UpgradeListener;

/**
 * Buttons of the normal upgrade dialog: "upgrade now" (second) downloads the new client in the
 * background; close (first) rejects it, and the client is not asked again for a week.
 */
class UpgradeNegativeListener implements UpgradeListener {
    final MainActivity activity;
    final String oldVersion;
    final String appUrl;

    UpgradeNegativeListener(MainActivity activity, String oldVersion, String appUrl) {
        this.activity = activity;
        this.oldVersion = oldVersion;
        this.appUrl = appUrl;
    }

    @Override
    public void onSecondButtonClick(boolean checked) {
        activity.startUpgradeService(appUrl);
    }

    @Override
    public void onFirstButtonClick(boolean checked) {
        // The reject time is stored in milliseconds since the epoch; the waiting period is
        // measured from it, and commit writes it synchronously.
        activity.application.setRejectUpgrade(true);
        activity.application.getPrefs().edit()
                .putLong("pref_last_reject_upgrade_timestamp", System.currentTimeMillis()).commit();
    }
}
