package cn.brivovia.game9.standin;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.brivovia.game9.activity.MainActivity;
import cn.brivovia.game9.activity.SubActivity;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.model.pojo.AnimationsToastInfo;
import cn.brivovia.game9.module.message.EventType;
import cn.brivovia.game9.module.message.Message2;
import cn.brivovia.game9.module.message.MessageListener;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part for the main-screen tests: the stand-in API, a new process with the back process
 * bound, the main screen as the guide starts it, the windows the app starts later, and the animated
 * toasts the app posts (kept here).
 */
public final class MainHost implements MessageListener {

    public final BrivoViaClientApplication app;
    /**
     * Titles of animated toasts in the order onMessage received them, counted from construction
     * on; posts made earlier are not seen.
     */
    public final List<String> toasts = new CopyOnWriteArrayList<String>();
    /**
     * Null until openMain runs; nextStarted and stop check for that.
     */
    public ActivityController<MainActivity> main;
    /**
     * Every SubActivity controller openSub built, in opening order; nextStarted and stop walk it
     * from the newest end.
     */
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<ActivityController<? extends Activity>>();

    public MainHost() throws Exception {
        this(true);
    }

    /**
     * A fresh process (the request manager, DAOs, activity instances and memory cache an earlier
     * test left behind are dropped); with apiUp false the stand-in API is not running while the
     * app starts.
     */
    public MainHost(boolean apiUp) throws Exception {
        Requests.clear(SubActivity.class, "instance");
        Requests.clear(MainActivity.class, "instance");
        ((LruCache<?, ?>) ReflectionHelpers.getStaticField(BrivoViaClientApplication.class, "memoryCache")).evictAll();
        if (apiUp) {
            // Started before the process so the requests the start sends can be answered while
            // await serves them.
            ApiServer.start();
        }
        // newProcess also resets the Requests singletons and binds the back process's service.
        StartHost.newProcess();
        app = BrivoViaClientApplication.getInstance();
        // The wait ends only once the app reports itself initialised and its stat dispatcher is
        // set; after 20 s it fails the test.
        await("the app's start", () -> app.isInitialized() && app.getStatDispatcher() != null);
        // Registered after the start, so toasts posted during the start are not collected.
        app.getEventCenter().addListener(EventType.SHOW_ANIMATIONS_TOAST, this);
    }

    @Override
    public void onMessage(Message2 message) {
        // Only the title is kept; the cast expects every SHOW_ANIMATIONS_TOAST payload to be an
        // AnimationsToastInfo.
        toasts.add(((AnimationsToastInfo) message.payload).title);
    }

    /** The main screen, started as the guide starts it. */
    public MainActivity openMain() {
        // setup runs create, start, postCreate, resume and visible in turn; the explicit intent is
        // the one the guide would send.
        main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        // Lets 100 ms of main-looper time pass so the posts the screen queued during setup run
        // before the test looks at it.
        idle();
        return main.get();
    }

    /** The page shown in the main screen's content area. */
    public Fragment mainPage() {
        // Null when no fragment sits in flContentContainer; throws NullPointerException if
        // openMain has not run.
        return main.get().getSupportFragmentManager().findFragmentById(cn.brivovia.game9.R.id.flContentContainer);
    }

    /** The next window the app started (from any of its activities or its context), or null. */
    public Intent nextStarted() {
        // The application is asked first; getNextStartedActivity removes the intent it returns, so
        // each start is reported once.
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Then each opened SubActivity from the newest back, stopping at the first that started
        // something.
        for (int i = opened.size() - 1; intent == null && i >= 0; i--) {
            intent = shadowOf(opened.get(i).get()).getNextStartedActivity();
        }
        // The main screen last; one intent per call, so several starts need several calls.
        if (intent == null && main != null) {
            intent = shadowOf(main.get()).getNextStartedActivity();
        }
        return intent;
    }

    /** Opens the next window the app started, as the system would. */
    public SubActivity openSub() throws InterruptedException {
        Intent intent = nextStarted();
        // Fails the test instead of passing null on when nothing was started.
        assertNotNull("no window started", intent);
        return openSub(intent);
    }

    public SubActivity openSub(Intent intent) throws InterruptedException {
        // The controller is kept so nextStarted can see windows this activity starts and stop can
        // destroy it.
        ActivityController<SubActivity> controller = Robolectric.buildActivity(SubActivity.class, intent).setup();
        opened.add(controller);
        idle();
        return controller.get();
    }

    /** The page on top of a SubActivity. */
    public static Fragment topPage(SubActivity activity) {
        List<Fragment> pages = activity.getSupportFragmentManager().getFragments();
        // The last entry of getFragments is taken as the top page; null when the list is empty.
        return pages.isEmpty() ? null : pages.get(pages.size() - 1);
    }

    /** A finger tap: the view is pressed while its click runs, as View.onTouchEvent does it. */
    public static void tap(View view) {
        // Holding the pressed state around performClick lets code that checks isPressed during the
        // click see a press.
        view.setPressed(true);
        view.performClick();
        view.setPressed(false);
    }

    /** The texts shown under the view. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A null view, or one that is INVISIBLE or GONE, is skipped together with all its
        // children, even children that are visible themselves.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Whitespace-only text is left out and kept text is trimmed, so "  Play " adds "Play".
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        // Children are visited depth-first in index order, so the list follows the view tree's
        // order.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /**
     * Depth-first search returning the first view, the root included, that is an instance of type;
     * unlike texts it ignores visibility; null when nothing matches.
     */
    public static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void idle() {
        // Moves the main looper's clock 100 ms ahead, running every task due by then, delayed
        // posts included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Serves requests and lets the main looper's clock run (frames, layout, delayed posts) until
     * done holds, 20 s at most.
     */
    public void await(String what, BooleanSupplier done) throws InterruptedException {
        // The deadline uses the wall clock, not the looper clock that idleFor moves, so 20 s is
        // real time.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            // Checked only while done is false, so a condition that already holds never fails,
            // even past the deadline.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // Runs the request service for each queued request so its reply can be delivered when
            // the looper runs below.
            Requests.runPending();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // A real sleep gives other threads time to progress between rounds.
            Thread.sleep(20);
        }
    }

    public void stop() {
        // Newest windows go first, then the main screen; already destroyed ones are skipped so
        // each activity is paused, stopped and destroyed once.
        for (int i = opened.size() - 1; i >= 0; i--) {
            if (!opened.get(i).get().isDestroyed()) {
                opened.get(i).pause().stop().destroy();
            }
        }
        if (main != null && !main.get().isDestroyed()) {
            main.pause().stop().destroy();
        }
        ApiServer.stop();
    }
}
