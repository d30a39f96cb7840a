/*
 * Runs on the main screen after the installer reports whether a download's signature matches the
 * installed package. It clears the waiting tip, then either starts the system installer or shows
 * the conflict dialog. The task also listens to that dialog's buttons.
 */
package cn.brivovia.game9.activity;

import cn.brivovia.game9.biz.base.ui.MessageBoxListener;
import cn.brivovia.game9.biz.util.NavigationUtil;
import cn.brivovia.game9.model.pojo.DownloadRecord;
import cn.brivovia.game9.model.pojo.InstalledGameInfo;

/**
 * Installs a download over an installed package. When the signatures differ, the user is asked
 * to uninstall the installed package first; the install then follows its removal.
 */
class InstallApkTask implements Runnable, MessageBoxListener {
    final MainActivity activity;
    final boolean signMatched;
    final boolean shouldCheckSign;
    final InstalledGameInfo installed;
    final DownloadRecord record;

    InstallApkTask(MainActivity activity, boolean signMatched, boolean shouldCheckSign,
                   InstalledGameInfo installed, DownloadRecord record) {
        this.activity = activity;
        this.signMatched = signMatched;
        this.shouldCheckSign = shouldCheckSign;
        this.installed = installed;
        this.record = record;
    }

    @Override
    public void run() {
        activity.getStartupController().dismissTip();
        // The match flag counts only when a package is already installed; with shouldCheckSign
        // false the install goes ahead whatever signMatched holds.
        if (shouldCheckSign && !signMatched) {
            activity.getStartupController().showVersionConflictDialog(this, activity);
        } else {
            NavigationUtil.installApk(activity, record.appDestPath);
        }
    }

    /**
     * Cancelling the conflict dialog leaves both the installed package and the download as they
     * are.
     */
    @Override
    public void onFirstButtonClick(boolean checked) {
    }

    /** The dialog's confirm button. */
    @Override
    public void onSecondButtonClick(boolean checked) {
        // Stored on the activity before the uninstall starts, because the uninstall result arrives
        // later and outside this task, which keeps no state of its own.
        activity.pendingInstallRecord = record;
        NavigationUtil.uninstallPackage(activity, installed.packageName);
    }
}
