/*
 * Runs on a pool thread for InstalledPackageNotifier and calls its showMessageBox only when
 * PackageUtils.isGoogleServicesFrameworkInstalled reports false for this context.
 */
package cn.brivovia.game9.biz.download.impl;

import android.content.Context;

import cn.brivovia.game9.lib.util.PackageUtils;

final class PackageNotifyTask implements Runnable {
    final Context context;
    final String packageName;

    PackageNotifyTask(Context context, String packageName) {
        this.context = context;
        this.packageName = packageName;
    }

    @Override
    public void run() {
        boolean installed = PackageUtils.isGoogleServicesFrameworkInstalled(this.context);
        if (!installed) {
            InstalledPackageNotifier.showMessageBox(this.context, this.packageName);
        }
    }
}
