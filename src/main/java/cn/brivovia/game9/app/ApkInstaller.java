/*
 * Prepares the install of a downloaded package. It checks whether the package is already installed
 * and, if so, compares the archive's signatures with the installed ones. It then sends the record
 * and both flags as an event, and the main screen acts on them.
 */
package cn.brivovia.game9.app;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;

import cn.brivovia.game9.model.pojo.DownloadRecord;
import cn.brivovia.game9.model.pojo.InstalledGameInfo;
import cn.brivovia.game9.module.ipc.BackProcMessenger;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.module.message.EventType;

import java.util.Arrays;

/**
 * Installs a downloaded APK through the system installer, which the main screen runs. When the
 * package is already installed, it tells the main screen whether the two signatures match.
 */
public class ApkInstaller {
    private final BrivoViaClientApplication app;

    ApkInstaller(BrivoViaClientApplication app) {
        this.app = app;
    }

    public void install(DownloadRecord record) {
        if (record == null) {
            return;
        }
        // Null here means the download manager knows no installed copy, so the install is fresh
        // and there is nothing to compare.
        InstalledGameInfo installed = this.app.getDownloadManager().getInstalledGame(record.pkgName);
        boolean shouldCheckSign = installed != null;
        Bundle bundle = new Bundle();
        bundle.putParcelable("download_record", record);
        bundle.putBoolean("should_check_sign", shouldCheckSign);
        // Signatures are compared only when a copy is installed; otherwise the match flag is
        // false.
        bundle.putBoolean("is_sign_matched", shouldCheckSign && signaturesMatch(record));
        // The install itself is not started here; the bundle goes out as an event, and the main
        // screen launches the installer.
        BackProcMessenger.send(EventType.USE_SYSTEM_INSTALLER_IN_ACTIVITY.ordinal(), bundle);
    }

    private boolean signaturesMatch(DownloadRecord record) {
        try {
            PackageManager pm = this.app.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(record.appDestPath, PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(record.pkgName, PackageManager.GET_SIGNATURES);
            // An archive that cannot be parsed, or a package without signatures, counts as a
            // mismatch.
            if (archive == null || archive.signatures == null || installed.signatures == null) {
                return false;
            }
            Signature[] a = archive.signatures;
            Signature[] b = installed.signatures;
            // Arrays.equals needs the same signatures in the same order, so the same set in a
            // different order compares unequal.
            return Arrays.equals(a, b);
        } catch (Exception e) {
            Logger.warn(e);
            return false;
        }
    }
}
