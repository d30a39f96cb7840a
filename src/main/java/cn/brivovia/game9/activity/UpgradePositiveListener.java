/*
 * Listens to the forced upgrade dialog: upgrading starts the upgrade service with the new client's
 * address.
 */
package cn.brivovia.game9.activity;

import cn.brivovia.game9.biz.base.ui.UpgradeListener;

/**
 * Buttons of the forced upgrade dialog: "upgrade now" (second) downloads the new client in the
 * background; close does nothing.
 */
class UpgradePositiveListener implements UpgradeListener {
    final MainActivity activity;
    final String oldVersion;
    final String appUrl;

    UpgradePositiveListener(MainActivity activity, String oldVersion, String appUrl) {
        this.activity = activity;
        this.oldVersion = oldVersion;
        this.appUrl = appUrl;
    }

    /**
     * Records no rejection, unlike the normal dialog's listener, so no waiting period starts.
     */
    @Override
    public void onFirstButtonClick(boolean checked) {
    }

    @Override
    public void onSecondButtonClick(boolean checked) {
        activity.startUpgradeService(appUrl);
    }
}
