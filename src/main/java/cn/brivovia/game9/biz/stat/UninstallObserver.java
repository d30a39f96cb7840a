/*
 * A single observer is created on the files directory and starts watching at once. On its first
 * DELETE_SELF event it queues an uninstall line, stores it with send(), uploads every stored row
 * with send(1), and then stops watching so the event is handled only once.
 */
package cn.brivovia.game9.biz.stat;

import android.os.FileObserver;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.util.PackageUtil;
import cn.brivovia.game9.module.log.Logger;

/**
 * Watches the app's files directory from the back process; when the system deletes it (the app is
 * being uninstalled) an "uninstall" stat is stored and everything stored is sent at once.
 */
public class UninstallObserver extends FileObserver {
    /**
     * The static field keeps the observer reachable; a FileObserver that is garbage collected
     * stops delivering events.
     */
    private static UninstallObserver sInstance;

    private UninstallObserver(String path) {
        super(path, DELETE_SELF);
    }

    public static synchronized void startUninstallObserver() {
        if (sInstance == null) {
            sInstance = new UninstallObserver(BrivoViaClientApplication.getInstance().getFilesDir().getAbsolutePath());
            sInstance.startWatching();
        }
    }

    @Override
    public void onEvent(int event, String path) {
        // The mask test matches DELETE_SELF even when other bits come with it.
        if ((event & DELETE_SELF) != 0) {
            Logger.info("%s app files removed, uninstalling", "Stat#");
            StatManager stat = StatManager.getInstance();
            stat.addStat("uninstall", PackageUtil.getVersionName(BrivoViaClientApplication.getInstance()), "", "");
            // The order matters: send() must store the new line before send(1) reads rows, or the
            // uninstall stat would not be in the upload.
            stat.send();
            stat.send(1);
            stopWatching();
        }
    }
}
