package cn.brivovia.game9.system.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import cn.brivovia.game9.biz.base.launch.AppLaunchListener;
import cn.brivovia.game9.module.log.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Foreground-app watcher of the push service: every few seconds it reads the package of the top
 * task and reports it to the registered AppLaunchListeners (the assistant and the traffic monitor).
 */
public class PushHelper {
    private static final long CHECK_INTERVAL = 3000L;
    private static final List<AppLaunchListener> listeners = new CopyOnWriteArrayList<AppLaunchListener>();

    private final Service service;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable checkTask = new Runnable() {
        @Override
        public void run() {
            checkForeground();
            handler.postDelayed(this, CHECK_INTERVAL);
        }
    };

    public PushHelper(Service service) {
        this.service = service;
    }

    public static void addAppLaunchListener(AppLaunchListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void init() {
        handler.removeCallbacks(checkTask);
        handler.post(checkTask);
    }

    public void release() {
        handler.removeCallbacks(checkTask);
    }

    void checkForeground() {
        String pkgName = null;
        try {
            ActivityManager am = (ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null) {
                pkgName = tasks.get(0).topActivity.getPackageName();
            }
        } catch (Exception e) {
            Logger.warn(e);
        }
        if (pkgName == null) {
            return;
        }
        String appName = null;
        try {
            PackageManager pm = service.getPackageManager();
            appName = String.valueOf(pm.getApplicationLabel(pm.getApplicationInfo(pkgName, 0)));
        } catch (Exception e) {
            // not installed for this user: reported without a name
        }
        for (AppLaunchListener listener : listeners) {
            listener.reportForeground(pkgName, appName, null, "push");
        }
    }
}
