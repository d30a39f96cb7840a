package cn.brivovia.game9.activity;

import cn.brivovia.game9.biz.base.ui.UpgradeListener;

/**
 * The upgrade dialog's decline button: the client is not asked again for a while.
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
    public void onFirstButtonClick(boolean checked) {
    }

    @Override
    public void onSecondButtonClick(boolean checked) {
        activity.application.setRejectUpgrade(true);
        activity.application.getPrefs().edit()
                .putLong("pref_last_reject_upgrade_timestamp", System.currentTimeMillis()).commit();
    }
}
