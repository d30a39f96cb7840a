package cn.brivovia.game9.activity;

import cn.brivovia.game9.biz.base.ui.UpgradeListener;

/**
 * The upgrade dialog's accept button: downloads the new client in the background.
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

    @Override
    public void onFirstButtonClick(boolean checked) {
        activity.startUpgradeService(appUrl);
    }

    @Override
    public void onSecondButtonClick(boolean checked) {
    }
}
