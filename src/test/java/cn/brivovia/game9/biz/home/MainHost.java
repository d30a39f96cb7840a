package cn.brivovia.game9.biz.home;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import cn.brivovia.game9.activity.MainActivity;
import cn.brivovia.game9.activity.SubActivity;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.module.ipc.BackProcMessenger;
import cn.brivovia.game9.standin.ApiServer;
import cn.brivovia.game9.standin.Requests;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The host's part for the main-screen tests: the stand-in API, the back process bound as the
 * system binds it, the main screen as the guide starts it, and the windows the app starts later.
 */
public final class MainHost {
    public final BrivoViaClientApplication app;
    public ActivityController<MainActivity> main;
    public ActivityController<SubActivity> sub;

    public MainHost() throws Exception {
        Requests.reset();
        ApiServer.start();
        Application context = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(context, BackProcMessenger.class);
        BackProcMessenger back = Robolectric.buildService(BackProcMessenger.class, bind).create().get();
        shadowOf(context).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(context, BackProcMessenger.class), back.onBind(bind));
        app = BrivoViaClientApplication.getInstance();
        await("the app's start", () -> app.isInitialized() && app.getStatDispatcher() != null);
    }

    /** The main screen, started with the extras the guide passes on. */
    public MainActivity openMain(Intent extras) {
        Intent intent = new Intent(app, MainActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return main.get();
    }

    public HomeView home() {
        return find(main.get().getWindow().getDecorView());
    }

    private static HomeView find(android.view.View view) {
        if (view instanceof HomeView) {
            return (HomeView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                HomeView found = find(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the next window the app started as a SubActivity, as the system would. */
    public SubActivity openSub() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null && main != null) {
            intent = shadowOf(main.get()).getNextStartedActivity();
        }
        assertNotNull("no window started", intent);
        sub = Robolectric.buildActivity(SubActivity.class, intent).setup();
        idle();
        return sub.get();
    }

    /** The page shown on top of the SubActivity. */
    public Fragment subPage() {
        java.util.List<Fragment> pages = sub.get().getSupportFragmentManager().getFragments();
        return pages.isEmpty() ? null : pages.get(pages.size() - 1);
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Serves requests and lets the main looper's clock run (frames, layout, delayed posts) until
     * done holds, 20 s at most.
     */
    public void await(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Requests.runPending();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    public void stop() {
        if (sub != null) {
            sub.pause().stop().destroy();
        }
        if (main != null) {
            main.pause().stop().destroy();
        }
        ApiServer.stop();
    }
}
