/*
 * Test helpers that shape what the device reports around the client. install adds a package with a
 * uid to the shadowed package manager, and startWatcher waits for the app to start
 * NotificationsPushService and creates it from that intent. inFront sets one running task and
 * advances the main looper, and floatingButton searches the windows added through the window
 * manager for the float_id view. All members are static and work on the Robolectric application.
 */
package cn.brivovia.game9.standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;

import cn.brivovia.game9.R;
import cn.brivovia.game9.system.service.NotificationsPushService;

import java.time.Duration;
import java.util.Collections;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The device's part for the foreground-app watcher: apps installed beside the client, an app
 * brought to the front (its task on top), and the floating assistant the client lays over it.
 */
public final class Foreground {

    private Foreground() {
    }

    public static void install(String pkg, int uid) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.uid = uid;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Runs the push service the app started; its watcher reports the app in front. */
    public static ServiceController<NotificationsPushService> startWatcher() throws InterruptedException {
        // A one-slot array lets the lambda keep the intent it took, since a lambda cannot assign a
        // local variable.
        Intent[] start = new Intent[1];
        Requests.await("the push service's start",
                () -> (start[0] = Requests.takeStarted(NotificationsPushService.class)) != null);
        // Only create runs; the caller moves the returned controller further through its
        // lifecycle.
        return Robolectric.buildService(NotificationsPushService.class, start[0]).create();
    }

    /** Puts the package's task on top and lets the watcher's next check run. */
    public static void inFront(String pkg) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(pkg, pkg + ".Main");
        ActivityManager activityManager = (ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE);
        // The task list is replaced as a whole, so this package's task is the only one running.
        shadowOf(activityManager).setTasks(Collections.singletonList(task));
        // Main looper time moves ahead by 4 seconds, so delayed work due within that span runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    /** The floating assistant's button, or null when none is shown. */
    public static View floatingButton() {
        ShadowWindowManagerImpl windows = Shadow.extract(RuntimeEnvironment.getApplication()
                .getSystemService(Context.WINDOW_SERVICE));
        // Searches each added window's view tree and returns the first view with id float_id.
        for (View view : windows.getViews()) {
            View button = view.findViewById(R.id.float_id);
            if (button != null) {
                return button;
            }
        }
        return null;
    }
}
