/*
 * Shows a dialog after a package install when the device and package meet two checks.
 * notifyPackageInstalled only queues a PackageNotifyTask on a pool thread. That task calls
 * showMessageBox when PackageUtils.isGoogleServicesFrameworkInstalled is false. showMessageBox
 * then goes on only if PackageUtils.hasGoogleServices is true for the package. It looks up the
 * game id from the download record matching the installed APK, starts MessageBoxActivity with
 * dialog id 1, and records a stat. Each stage logs and swallows its own exceptions.
 */
package cn.brivovia.game9.biz.download.impl;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import cn.brivovia.game9.activity.MessageBoxActivity;
import cn.brivovia.game9.lib.thread.ThreadPools;
import cn.brivovia.game9.lib.util.PackageUtils;
import cn.brivovia.game9.model.data.ServiceLocator;
import cn.brivovia.game9.model.db.DownloadRecordDao;
import cn.brivovia.game9.model.pojo.DownloadRecord;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.biz.stat.StatManager;

import java.io.File;

/**
 * 包安装后，按需弹出提示框
 */
public class InstalledPackageNotifier {

    public static void notifyPackageInstalled(Context context, String packageName) {
        ThreadPools.runOnPool(new PackageNotifyTask(context, packageName));
    }

    static void showMessageBox(Context context, String packageName) {
        boolean hasGoogleServices = PackageUtils.hasGoogleServices(context, packageName);
        if (hasGoogleServices) {
            // An empty id means the dialog is still shown, and the stat still sent, when no
            // download record matches.
            String gameIdStr = "";
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
                File packageFile = new File(packageInfo.applicationInfo.sourceDir);
                if (packageFile.exists()) {
                    DownloadRecordDao recordDao = (DownloadRecordDao) ServiceLocator.get(DownloadRecordDao.class);
                    // The record must match package name, version code and the APK's byte size on
                    // disk.
                    DownloadRecord record = recordDao.queryRecord(packageInfo.packageName, packageInfo.versionCode, packageFile.length());
                    if (record != null) {
                        gameIdStr = String.valueOf(record.gameId);
                    }
                }
            } catch (Exception e) {
                // A failed lookup only leaves gameIdStr empty; the dialog step below still runs.
                Logger.log(e);
            }

            try {
                Intent intent = new Intent(context, MessageBoxActivity.class);
                String label = PackageUtils.getAppLabel(context, packageName);
                intent.putExtra("dialog_id", 1);
                intent.putExtra("extra_pkg_label", label);
                intent.putExtra("extra_pkg_game_id", gameIdStr);
                intent.setFlags(805306368);
                // Started through the application context because this runs on a pool thread, not
                // from an activity.
                context.getApplicationContext().startActivity(intent);

                // In the same try as startActivity, so the stat is recorded only when launching
                // the dialog did not throw.
                StatManager.getInstance().addStat("btn_googleframeworkbox", "a", packageName, gameIdStr);
            } catch (Exception e) {
                Logger.log(e);
            }
        }
    }
}
