/*
 * Helpers for screen tests beyond the main screen. A test calls reset, then startApp, which gives
 * the device free disk space, binds the back process's service and waits for initialisation. It
 * then builds a Screens with the app to collect animated toasts. open and openStarted build any
 * activity named by an intent's component and keep its controller so closeAll can destroy it.
 * openStartedPage finds the BrowserTab on such a page, and call drives that tab's chrome client as
 * a page script's prompt would.
 */
package cn.brivovia.game9.standin;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import cn.brivovia.game9.activity.MainActivity;
import cn.brivovia.game9.activity.SubActivity;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.base.browser.BrowserTab;
import cn.brivovia.game9.biz.comment.dialog.CommentDialog;
import cn.brivovia.game9.biz.share2.ShareParameter;
import cn.brivovia.game9.biz.util.NavigationUtil;
import cn.brivovia.game9.module.ipc.BackProcMessenger;
import cn.brivovia.game9.model.pojo.AnimationsToastInfo;
import cn.brivovia.game9.module.message.EventType;
import cn.brivovia.game9.module.message.Message2;
import cn.brivovia.game9.module.message.MessageListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part for screen tests: starts the app, opens the activities it starts, speaks for a
 * page's script (prompt), and keeps the animated toasts the app posts (MainActivity shows them;
 * here they are only kept).
 */
public final class Screens implements MessageListener {
    /**
     * Titles in arrival order from construction on; awaitToast polls it.
     */
    public final List<String> toasts = new CopyOnWriteArrayList<String>();
    /**
     * Every controller open built, destroyed by closeAll in opening order.
     */
    private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

    /**
     * A fresh process for a screen test: drops the singletons, the static activities and the
     * share and comment state an earlier test of the class left behind.
     */
    public static void reset() throws Exception {
        // Includes the pool, request-manager, DAO and listener resets of Requests.reset.
        Requests.reset();
        Requests.clear(NavigationUtil.class, "htmlRootCache");
        Requests.clear(SubActivity.class, "instance");
        Requests.clear(MainActivity.class, "instance");
        Requests.clear(ShareParameter.class, "config");
        ((Map) ReflectionHelpers.getStaticField(CommentDialog.class, "commentDrafts")).clear();
    }

    /**
     * The app's start on a device with free space: the back process's service is bound when the
     * app asks; returns once the app has initialised.
     */
    public static BrivoViaClientApplication startApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registers 100000 blocks with 50000 free and 50000 available for both the files directory
        // and external storage, so free-space checks find room.
        ShadowStatFs.registerStats(app.getFilesDir(), 100000, 50000, 50000);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        Intent bind = new Intent(app, BackProcMessenger.class);
        // A BackProcMessenger created in this process; its binder is what the app receives when it
        // binds this intent.
        BackProcMessenger back = Robolectric.buildService(BackProcMessenger.class, bind).create().get();
        // Makes bindService for this exact intent connect to that binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, BackProcMessenger.class), back.onBind(bind));
        BrivoViaClientApplication application = BrivoViaClientApplication.getInstance();
        // Polls with Requests.await until the app is initialised and has a stat dispatcher; fails
        // after 20 s.
        Requests.await("the app's start", () -> application.isInitialized() && application.getStatDispatcher() != null);
        return application;
    }

    public Screens(BrivoViaClientApplication app) {
        // SHOW_ANIMATIONS_TOAST messages posted before construction are not seen.
        app.getEventCenter().addListener(EventType.SHOW_ANIMATIONS_TOAST, this);
    }

    @Override
    public void onMessage(Message2 message) {
        toasts.add(((AnimationsToastInfo) message.payload).title);
    }

    /** Serves requests and runs the main looper until the app has posted the toast. */
    public void awaitToast(String text) throws InterruptedException {
        // Needs an exact title match; fails after 20 s.
        Requests.await("toast " + text, () -> toasts.contains(text));
    }

    /** Builds and shows the activity the next started intent names. */
    public <T extends Activity> T openStarted() throws Exception {
        // Only the application's started-activity queue is read here, not an activity's own.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        return open(intent);
    }

    public <T extends Activity> T open(Intent intent) throws Exception {
        // The class comes from the intent's component, so an intent without one throws
        // NullPointerException; T is unchecked, so a wrong type fails where the caller uses the
        // result.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // Built, started, resumed and made visible, after which the looper runs what is due.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        idle();
        return controller.get();
    }

    public void closeAll() {
        // Already destroyed activities are skipped and the list is kept, so a second call does
        // nothing more.
        for (ActivityController<?> controller : opened) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
    }

    /** Opens the page window the app started last and returns its web view. */
    public BrowserTab openStartedPage() throws Exception {
        Activity page = openStarted();
        // Searched depth-first from the decor view; the first BrowserTab found is used.
        BrowserTab tab = findTab(page.getWindow().getDecorView());
        assertNotNull("no web view on the page", tab);
        return tab;
    }

    private static BrowserTab findTab(View view) {
        if (view instanceof BrowserTab) {
            return (BrowserTab) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                BrowserTab tab = findTab(((ViewGroup) view).getChildAt(i));
                if (tab != null) {
                    return tab;
                }
            }
        }
        return null;
    }

    /** What the page's script does for JSBridge.call(method, args): prompt() to the tab's chrome client. */
    public static String call(WebView tab, String method, JSONObject args) throws Exception {
        // A message of the shape {clz, method, args}, with clz fixed to BrivoViaClient and args
        // passed through unchanged.
        JSONObject message = new JSONObject().put("clz", "BrivoViaClient").put("method", method).put("args", args);
        final String[] answer = new String[1];
        // answer is filled when the client completes the result; if it never does, call returns
        // null.
        JsPromptResult result = new JsPromptResult(r -> answer[0] = ((JsPromptResult) r).getStringResult());
        // The prompt text is the message and the default value is empty; answer is read right
        // after, so only a reply given during onJsPrompt is seen.
        shadowOf(tab).getWebChromeClient().onJsPrompt(tab, tab.getUrl(), message.toString(), "", result);
        return answer[0];
    }

    public static void idle() {
        // Runs the main-looper tasks due now, without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
