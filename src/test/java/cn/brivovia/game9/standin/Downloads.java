/*
 * Sets up the client for download tests and steps it forward. start resets singletons, starts
 * ApiServer, binds BackProcMessenger, initializes the app, creates MainActivity and joins Wi-Fi,
 * in that order. deliver feeds queued start intents to one DownloadService instance, and await
 * runs deliver before every check of its condition, so starts asked for while waiting are handled.
 * Records are read from DownloadRecordDao, and the network helpers switch the shadowed
 * ConnectivityManager and wait until NetworkMonitor reports the change.
 */
package cn.brivovia.game9.standin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import cn.brivovia.game9.activity.MainActivity;
import cn.brivovia.game9.activity.SubActivity;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.download.impl.DownloadTaskManager;
import cn.brivovia.game9.biz.pullup.QuickDownloadManager;
import cn.brivovia.game9.lib.net.NetworkMonitor;
import cn.brivovia.game9.lib.net.NetworkState;
import cn.brivovia.game9.model.db.DownloadRecordDao;
import cn.brivovia.game9.model.db.ServiceLocator;
import cn.brivovia.game9.model.pojo.DownloadRecord;
import cn.brivovia.game9.module.alarm.AlarmCenter;
import cn.brivovia.game9.module.ipc.BackProcMessenger;
import cn.brivovia.game9.system.service.DownloadService;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The host's part for download tests: the app started as the launcher leaves it (back process
 * bound, initialized, main screen created, on Wi-Fi), DownloadService run for each start the app
 * asks for, and the network switched with the broadcast Android sends.
 */
public final class Downloads {
    public final BrivoViaClientApplication app;
    public final MainActivity main;
    public final ActivityController<MainActivity> mainController;
    /**
     * Looked up once from ServiceLocator when the object is built, which start does only after the
     * app is initialized.
     */
    public final DownloadRecordDao dao;
    /**
     * Created on the first delivered start and reused afterwards, so every start reaches the same
     * service.
     */
    public DownloadService service;
    /**
     * Counts delivered starts; each onStartCommand gets the next id, 1 for the first.
     */
    private int startId;

    private Downloads(BrivoViaClientApplication app, ActivityController<MainActivity> mainController) {
        this.app = app;
        this.mainController = mainController;
        this.main = mainController.get();
        this.dao = ServiceLocator.get(DownloadRecordDao.class);
    }

    /** Resets the process state (also the download singletons of earlier tests), starts the stand-in and the app. */
    public static Downloads start() throws Exception {
        Requests.reset();
        // Clearing these fields drops singletons an earlier test created in the same JVM;
        // NetworkMonitor loses its instance and state and is initialized again before any
        // broadcast.
        Requests.clear(DownloadTaskManager.class, "instance");
        Requests.clear(QuickDownloadManager.class, "instance");
        Requests.clear(AlarmCenter.class, "instance");
        Requests.clear(SubActivity.class, "instance");
        Requests.clear(NetworkMonitor.class, "instance");
        Requests.clear(NetworkMonitor.class, "networkState");
        NetworkMonitor.init();
        ApiServer.start();
        BrivoViaClientApplication app = BrivoViaClientApplication.getInstance();
        Intent bind = new Intent(app, BackProcMessenger.class);
        BackProcMessenger back = Robolectric.buildService(BackProcMessenger.class, bind).create().get();
        // The binder is registered before ensureInitialized, so a bind made during initialization
        // reaches the service.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, BackProcMessenger.class), back.onBind(bind));
        app.ensureInitialized();
        // MainActivity is only created here, not started or resumed.
        Downloads downloads = new Downloads(app, Robolectric.buildActivity(MainActivity.class).create());
        downloads.network(true);
        return downloads;
    }

    /** Hands DownloadService each start the app asked for, creating the service on the first. */
    public void deliver() {
        Intent intent;
        // Takes starts until none remain, so several queued starts go out in one call, each with
        // flags 0.
        while ((intent = Requests.takeStarted(DownloadService.class)) != null) {
            if (service == null) {
                service = Robolectric.buildService(DownloadService.class, intent).create().get();
            }
            service.onStartCommand(intent, 0, ++startId);
        }
    }

    /** Delivers service starts, serves requests and runs the main looper until done holds. */
    public void await(String what, BooleanSupplier done) throws InterruptedException {
        Requests.await(what, () -> {
            deliver();
            return done.getAsBoolean();
        });
    }

    public DownloadRecord record(int gameId, String pkgName) {
        return dao.queryRecord(gameId, pkgName);
    }

    /** Waits until the game's app record reaches the state. */
    public DownloadRecord awaitState(int gameId, String pkgName, int state) throws InterruptedException {
        // A missing record counts as not yet reached; the record is read again after the wait so
        // the returned values are current.
        await("download state " + state, () -> {
            DownloadRecord r = record(gameId, pkgName);
            return r != null && r.downloadState == state;
        });
        return record(gameId, pkgName);
    }

    /** Joins Wi-Fi (or leaves it for the mobile network) and sends CONNECTIVITY_ACTION. */
    public void network(boolean wifi) throws InterruptedException {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = wifi
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED)
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE,
                        15, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The wait compares whether the type is WIFI with the wanted flag, so leaving Wi-Fi is
        // done as soon as any other type is reported.
        await("the network change", () -> (NetworkMonitor.getNetworkType() == NetworkState.WIFI) == wifi);
        // Draining the looper afterwards lets work posted by the change run before the test goes
        // on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Loses every network and sends CONNECTIVITY_ACTION. */
    public void offline() throws InterruptedException {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both the active network and the list of networks are cleared, so no connection is left
        // to report.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(cm).clearAllNetworks();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await("the network loss", () -> NetworkMonitor.getNetworkType() == NetworkState.UNAVAILABLE);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Builds and shows the activity the app started last (e.g. through ActivityLauncher), as the system does. */
    public <T extends Activity> T openStarted() throws Exception {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertTrue("no activity started", intent != null);
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The shown fragment of this type in the activity. */
    public static <T extends Fragment> T fragment(Activity activity, Class<T> type) {
        // Returns the first matching fragment in the support manager's list; the activity must be
        // a FragmentActivity or the cast throws ClassCastException.
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    /** The next started activity with this action or activity class (others are skipped), waiting up to 10 s. */
    public Intent nextStartedActivity(String action) throws InterruptedException {
        // Each round runs pending requests and the main looper, then drains every started intent;
        // those that do not match are taken off the queue and not put back.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            Requests.runPending();
            shadowOf(Looper.getMainLooper()).idle();
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (action.equals(next.getAction())
                        || next.getComponent() != null && action.equals(next.getComponent().getClassName())) {
                    return next;
                }
            }
            Thread.sleep(20);
        }
        // After 10 seconds without a match this assert fails, so the return below is never
        // reached.
        assertTrue("no activity started for " + action, false);
        return null;
    }
}
