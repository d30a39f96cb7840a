/*
 * Prepares and drives an app start under Robolectric. newProcess resets process-wide state, points
 * SplashManager at the current application and answers the back-process bind with a service
 * created here. launch opens the guide with a launcher intent. awaitMain pumps requests and the
 * looper until the guide starts MainActivity, tapping enter when asked. The calls go in that
 * order: newProcess, launch, awaitMain.
 */
package cn.brivovia.game9.standin;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import cn.brivovia.game9.R;
import cn.brivovia.game9.activity.MainActivity;
import cn.brivovia.game9.activity.UserGuideActivity;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.splash.SplashManager;
import cn.brivovia.game9.lib.net.HttpClientFactory;
import cn.brivovia.game9.module.ipc.BackProcMessenger;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part of a start: a fresh process, the back process's service bound when the app asks
 * for it, the launcher started, the user's tap on "enter" where the guide shows it.
 */
public final class StartHost {

    private StartHost() {
    }

    /** A new process: no main screen running, singletons of earlier tests dropped, back process bound. */
    public static void newProcess() throws Exception {
        // Static singletons and kept service starts are dropped first, before any step of the new
        // start can reach them.
        Requests.reset();
        // a new process holds no pooled connections, such as those to an earlier test's stand-in server
        HttpClientFactory.getClient().getConnectionManager().closeIdleConnections(0, TimeUnit.MILLISECONDS);
        MainActivity.activityRunning = false;
        Field app = SplashManager.class.getDeclaredField("app");
        app.setAccessible(true);
        // SplashManager's static app is set by reflection to the current application, replacing
        // one an earlier test left.
        app.set(null, BrivoViaClientApplication.getInstance());

        Application context = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(context, BackProcMessenger.class);
        // Same binding as Screens.startApp: a service created here answers the app's bind for this
        // intent.
        BackProcMessenger back = Robolectric.buildService(BackProcMessenger.class, bind).create().get();
        shadowOf(context).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(context, BackProcMessenger.class), back.onBind(bind));
    }

    public static UserGuideActivity launch() {
        // An ACTION_MAIN LAUNCHER intent, as a home screen sends, aimed explicitly at
        // UserGuideActivity.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), UserGuideActivity.class);
        return Robolectric.buildActivity(UserGuideActivity.class, launch).setup().get();
    }

    /** Runs the start screen until it opens the main screen; taps "enter" when it shows. */
    public static Intent awaitMain(UserGuideActivity guide, boolean tapEnter) throws InterruptedException {
        // 600 rounds of 100 ms give the start 60 s of looper time, plus 12 s of real sleep at 20
        // ms a round, before the test fails.
        for (int i = 0; i < 600; i++) {
            Requests.runPending();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            View enter = guide.findViewById(R.id.btn_enter_home);
            // Tapped on every round in which it is shown, not just once, so a tap the screen
            // ignores at first is repeated.
            if (tapEnter && enter != null && enter.isShown()) {
                enter.performClick();
            }
            // Starts of other activities are taken from the queue and dropped while waiting.
            Intent next = shadowOf(guide).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(MainActivity.class.getName())) {
                return next;
            }
        }
        fail("the start screen did not open the main screen");
        // Not reached because fail throws; the method still needs a return.
        return null;
    }
}
