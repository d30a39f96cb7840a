/*
 * Copies the installed-game manager's new-version flag and upgradable count into the main screen's
 * static fields.
 */
package cn.brivovia.game9.activity;

import cn.brivovia.game9.biz.packagestate.InstalledGameManager;

/**
 * Fills the main screen's upgrade marks from what is stored, before any event updates them.
 */
class StartupTask implements Runnable {
    final MainActivity activity;

    StartupTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        MainActivity.hasNewVersion = InstalledGameManager.hasNewVersion();
        MainActivity.upgradeAppCount = InstalledGameManager.getUpgradableCount();
    }
}
