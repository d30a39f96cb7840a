/*
 * Plays the page's part of the bridge and the system's part in starting activities for tests run
 * under Robolectric. The Recording shadow keeps every URL loaded into a WebView. prompt() calls
 * the tab's chrome client directly and captures the value it confirms, and callback,
 * awaitCallback, awaitUrl and events scan the recorded URLs for the javascript: calls the app made
 * back into the page. Tests must call reset before starting the app and must install Recording,
 * because loaded() casts the WebView's shadow to it.
 */
package cn.brivovia.game9.api.bridge;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import cn.brivovia.game9.activity.MainActivity;
import cn.brivovia.game9.activity.SubActivity;
import cn.brivovia.game9.biz.base.browser.BrowserTab;
import cn.brivovia.game9.biz.base.browser.BrowserViewClient;
import cn.brivovia.game9.biz.download.impl.InterestedGameManager;
import cn.brivovia.game9.biz.util.NavigationUtil;
import cn.brivovia.game9.standin.Requests;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's and the page script's part for the page tests: starts the app as the system does
 * (binds the back process), opens the activity an app intent names, and speaks for a page's
 * script: prompt() goes to the tab's WebChromeClient.onJsPrompt, and the javascript: URLs the app
 * loads are read back as JSBridge.onCallback / onEvent calls. Use with
 * {@code @Config(shadows = PageHost.Recording.class)}.
 */
public final class PageHost {

    /** A WebView that keeps every URL loaded into it; as a WebView does, a javascript: URL runs in the page without leaving it. */
    @Implements(WebView.class)
    public static class Recording extends ShadowWebView {
        /**
         * Written in loadUrl and copied in loaded() under the list's own monitor, so a reader
         * always gets a whole copy rather than a list that changes while it is scanned.
         */
        final List<String> loaded = new ArrayList<String>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            synchronized (loaded) {
                loaded.add(url);
            }
            // Passing only non-javascript URLs to the super method keeps getUrl() on the page, so
            // the url handed to onJsPrompt and the openWindow self check are not replaced by the
            // app's callback scripts.
            if (!url.startsWith("javascript:")) {
                super.loadUrl(url);
            }
        }
    }

    private PageHost() {
    }

    /** A fresh process: drops the singletons and caches an earlier test's application left behind. */
    public static void reset() throws Exception {
        // Each clear names a class and the static field that holds the state kept by a previous
        // application.
        Requests.reset();
        Requests.clear(NavigationUtil.class, "htmlRootCache");
        Requests.clear(InterestedGameManager.class, "sInstance");
        Requests.clear(SubActivity.class, "instance");
        Requests.clear(MainActivity.class, "instance");
        Requests.clear(BrowserViewClient.class, "instance");
    }

    /** Opens the next activity the app started (e.g. through ActivityLauncher) as the system does. */
    public static Activity openStarted() {
        // Takes the next recorded intent off the application's queue, so calling this twice opens
        // two different started activities.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no window was started", intent);
        try {
            // The class named by the intent's component is built with the intent attached and
            // taken through create, start and resume by setup(), so the activity reads its extras
            // as it would on a device.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the next started page window and returns its first tab. */
    public static BrowserTab openStartedPage() {
        // The cast fails if the next started activity is anything other than a SubActivity.
        SubActivity activity = (SubActivity) openStarted();
        BrowserTab tab = findTab(activity.getWindow().getDecorView());
        assertNotNull("no web view on the page", tab);
        return tab;
    }

    /**
     * Returns the first support fragment of the given type; the activity must be a
     * FragmentActivity, and when no fragment matches it throws instead of returning null.
     */
    public static <T extends Fragment> T fragment(Activity activity, Class<T> type) {
        for (Fragment fragment : ((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    /**
     * Searches depth first in child order and returns the first BrowserTab found, or null when the
     * tree has none.
     */
    public static BrowserTab findTab(View view) {
        if (view instanceof BrowserTab) {
            return (BrowserTab) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                BrowserTab tab = findTab(group.getChildAt(i));
                if (tab != null) {
                    return tab;
                }
            }
        }
        return null;
    }

    /** What the WebView does on the page's prompt(message): hands it to its chrome client, returns the answer. */
    public static String prompt(WebView tab, String message) {
        final String[] answer = new String[1];
        // The receiver runs when the chrome client completes the result, and copies the confirmed
        // string into answer.
        JsPromptResult result = new JsPromptResult(r -> answer[0] = ((JsPromptResult) r).getStringResult());
        // Gets the tab's current url as the page's url and "" as the default value; answer is read
        // right after this call, so only an answer given before onJsPrompt returns is seen, and
        // otherwise the result is null.
        shadowOf(tab).getWebChromeClient().onJsPrompt(tab, tab.getUrl(), message, "", result);
        return answer[0];
    }

    /** The page's JSBridge.call(method, args): prompt({clz: "BrivoViaClient", method, args}). */
    public static String call(WebView tab, String method, JSONObject args) throws Exception {
        return prompt(tab, message("BrivoViaClient", method, args).toString());
    }

    public static JSONObject message(String clz, String method, JSONObject args) throws Exception {
        JSONObject message = new JSONObject().put("clz", clz).put("method", method);
        // With null args the message has no args key at all.
        return args == null ? message : message.put("args", args);
    }

    public static List<String> loaded(WebView tab) {
        // The cast fails unless the test runs with Recording installed as the WebView shadow.
        Recording recording = Shadow.extract(tab);
        synchronized (recording.loaded) {
            return new ArrayList<String>(recording.loaded);
        }
    }

    /** The result the app sent to JSBridge.onCallback(id, result), or null while none came. */
    public static Object callback(WebView tab, String id) throws Exception {
        // The result follows the id and a comma, and the URL ends with the closing parenthesis, so
        // the text in between is one JSON value (object, string or number) for JSONTokener. The id
        // must be written as the app writes it: numbers bare, strings in quotes.
        String head = "javascript:if(window.JSBridge && JSBridge.onCallback) JSBridge.onCallback(" + id + ",";
        Object found = null;
        for (String url : loaded(tab)) {
            if (url.startsWith(head)) {
                // Later matches overwrite earlier ones, so the last answer sent for the id is
                // returned.
                found = new JSONTokener(url.substring(head.length(), url.length() - 1)).nextValue();
            }
        }
        return found;
    }

    /** Serves requests and runs the main looper until the callback with this id came; returns it. */
    public static JSONObject awaitCallback(WebView tab, String id) throws Exception {
        Requests.await("callback " + id, () -> {
            try {
                return callback(tab, id) != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // Read again after the wait, since the lambda only reports whether an answer exists.
        return (JSONObject) callback(tab, id);
    }

    /** A bridge call with a callbackId, answered through JSBridge.onCallback; returns the answer. */
    public static JSONObject callAndWait(WebView tab, String method, JSONObject args, int callbackId) throws Exception {
        // The callbackId is put into the caller's own args object, which keeps it afterwards.
        call(tab, method, args.put("callbackId", callbackId));
        return awaitCallback(tab, String.valueOf(callbackId));
    }

    /** What page.js's Page.api does: DataApi to the h5_api_server the bridge names; returns the server's answer. */
    public static JSONObject api(WebView tab, String path, JSONObject data, int callbackId) throws Exception {
        // The host is fetched at once from getConfig and the path is appended to it; data is sent
        // as a JSON string, and page always asks for page 1 of size 20.
        String host = call(tab, "getConfig", new JSONObject().put("key", "h5_api_server"));
        return callAndWait(tab, "DataApi", new JSONObject().put("url", host + path).put("data", data.toString())
                .put("page", "{\"page\":1,\"size\":20}"), callbackId);
    }

    /** Serves requests and runs the main looper until the app loaded a URL holding all the parts; returns it. */
    public static String awaitUrl(WebView tab, String... parts) throws Exception {
        final String[] found = new String[1];
        Requests.await("a call holding " + java.util.Arrays.toString(parts), () -> {
            // The whole list is scanned again on each poll; a URL must contain every part, and the
            // last such URL is kept.
            for (String url : loaded(tab)) {
                boolean all = true;
                for (String part : parts) {
                    all &= url.contains(part);
                }
                if (all) {
                    found[0] = url;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The JSBridge.onEvent(name, ...) calls the app loaded into the tab. */
    public static List<String> events(WebView tab, String name) {
        List<String> found = new ArrayList<String>();
        for (String url : loaded(tab)) {
            // The name is followed by its closing quote, so an event whose name only begins with
            // the given one does not match.
            if (url.startsWith("javascript:if(window.JSBridge && JSBridge.onEvent) JSBridge.onEvent('" + name + "'")) {
                found.add(url);
            }
        }
        return found;
    }
}
