package cn.brivovia.game9.api.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.base.browser.BrowserTab;
import cn.brivovia.game9.biz.home.ActivityLauncher;
import cn.brivovia.game9.biz.util.NavigationUtil;
import cn.brivovia.game9.standin.ApiServer;
import cn.brivovia.game9.standin.Requests;
import cn.brivovia.game9.standin.Screens;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A local page's script reaches native code only through prompt(): the page is opened as
 * MainBrowserViewClient opens pages it has no screen of its own for (SubActivity 1007), and its
 * calls go to the tab's chrome client as the WebView hands them over.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageHost.Recording.class)
public class PageBridgeTest {
    private BrivoViaClientApplication app;
    private BrowserTab tab;

    @Before
    public void setUp() throws Exception {
        PageHost.reset();
        ApiServer.start();
        app = Screens.startApp();
        ActivityLauncher.launchSubActivityWithExtra(app, 1007, "url", NavigationUtil.getSearchUrl(app, "星海"));
        tab = PageHost.openStartedPage();
    }

    @After
    public void tearDown() {
        ApiServer.stop();
    }

    @Test
    public void aPageCallsTheBridgeAndGetsItsAnswers() throws Exception {
        // game info and package state of a game the page lists
        JSONObject game = new JSONObject().put("base", new JSONObject().put("gameId", 1001).put("playType", 1))
                .put("pkg", new JSONObject().put("apk", new JSONObject().put("pkgName", "cn.example.starsea")
                        .put("versionCode", 12).put("downloadUrl", ApiServer.BASE + "/files/1001.apk")));
        JSONObject states = PageHost.callAndWait(tab, "getPackageState", new JSONObject().put("gameInfo", new JSONArray().put(game)), 1);
        JSONObject state = states.getJSONArray("data").getJSONObject(0);
        assertEquals("cn.example.starsea", state.getString("pkgName"));
        assertEquals("0", state.getString("state"));
        assertEquals(false, state.getJSONObject("data").getBoolean("isFollow"));

        // cache set, then get
        PageHost.call(tab, "setCache", new JSONObject().put("key", "page.k").put("value", "v1").put("maxAge", 60000));
        Requests.await("the cache", () -> {
            try {
                return "v1".equals(PageHost.call(tab, "getCache", new JSONObject().put("key", "page.k")));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        // a file of the installed pages, read at once and read in the background
        assertEquals("1", PageHost.call(tab, "readFile", new JSONObject().put("path", "/version").put("encoding", "utf-8")).trim());
        JSONObject file = PageHost.callAndWait(tab, "readFile", new JSONObject().put("path", "/conf/urlmapping.conf").put("encoding", "utf-8"), 2);
        assertTrue(file.getBoolean("result"));
        assertTrue(file.getString("data").startsWith("# URL rewrite rules"));

        // an XMLHttpRequest through the bridge to the stand-in API
        JSONObject xhr = new JSONObject().put("id", 50);
        PageHost.prompt(tab, PageHost.message("XMLHttpRequest", "open", new JSONObject(xhr.toString()).put("method", "GET")
                .put("url", ApiServer.BASE + "/upgrade_templates.html?tv=1")).toString());
        PageHost.prompt(tab, PageHost.message("XMLHttpRequest", "send", xhr).toString());
        JSONObject done = xhrDone(50);
        assertEquals(200, done.getInt("status"));
        assertEquals(ApiServer.BASE + "/files/template_5.zip", new JSONObject(done.getString("responseText")).getString("url"));
    }

    @Test
    public void xhrMethodsLocalFilesCachedAnswersAndFailures() throws Exception {
        // a method other than GET, POST and HEAD
        xhr(61, "PUT", ApiServer.BASE + "/upgrade_templates.html", null);
        assertEquals(405, xhrDone(61).getInt("status"));
        // a relative url names a file beside the page
        xhr(62, "GET", "version", null);
        JSONObject local = xhrDone(62);
        assertEquals(200, local.getInt("status"));
        assertEquals("1", local.getString("responseText").trim());
        // an answer kept for its jycache-time is served again without asking the server
        String suggestions = ApiServer.BASE + "/autocomplete.html?keyword=starsea";
        xhr(63, "GET", suggestions, "60");
        assertEquals(200, xhrDone(63).getInt("status"));
        xhr(64, "GET", suggestions, "60");
        JSONObject cached = xhrDone(64);
        assertEquals("OK", cached.getString("statusText"));
        assertEquals(xhrDone(63).getString("responseText"), cached.getString("responseText"));
        assertEquals(1, ApiServer.hits("/autocomplete.html"));
        // the server's failure status reaches the page, and each failed GET and POST gives its
        // connection back: more failures than the client's six connections, then an answer
        for (int id = 65; id < 79; id++) {
            xhr(id, id < 72 ? "GET" : "POST", ApiServer.BASE + "/nothing.html", null);
            assertEquals(404, xhrDone(id).getInt("status"));
        }
        xhr(79, "GET", ApiServer.BASE + "/upgrade_templates.html?tv=2", null);
        assertEquals(200, xhrDone(79).getInt("status"));
    }

    private void xhr(int id, String method, String url, String cacheTime) throws Exception {
        JSONObject request = new JSONObject().put("id", id);
        PageHost.prompt(tab, PageHost.message("XMLHttpRequest", "open", new JSONObject(request.toString())
                .put("method", method).put("url", url)).toString());
        if (cacheTime != null) {
            PageHost.prompt(tab, PageHost.message("XMLHttpRequest", "setRequestHeader", new JSONObject(request.toString())
                    .put("key", "jycache-time").put("value", cacheTime)).toString());
        }
        if ("POST".equals(method)) {
            request.put("data", "a=1");
        }
        PageHost.prompt(tab, PageHost.message("XMLHttpRequest", "send", request).toString());
    }

    /** The last state the app sent for the page's request id: readyState 4. */
    private JSONObject xhrDone(int id) throws Exception {
        String url = PageHost.awaitUrl(tab, "\"XMLHttpRequest.setProperties\",{\"id\":" + id + ",", "\"readyState\":4");
        return new JSONObject(url.substring(url.indexOf('{'), url.length() - 1));
    }

    @Test
    public void theDispatcherAnswersEachCallAndReportsCallsItCannotMake() throws Exception {
        assertEquals("", PageHost.prompt(tab, ""));
        assertEquals("", PageHost.prompt(tab, "{not json"));
        assertEquals("", PageHost.prompt(tab, "12"));
        // an array of calls gets an array of answers
        JSONArray calls = new JSONArray()
                .put(PageHost.message("BrivoViaClient", "isFollowApp", new JSONObject().put("base", new JSONObject().put("gameId", 1001))))
                .put(PageHost.message("BrivoViaClient", "getConfig", new JSONObject().put("key", "h5_api_server")));
        assertEquals(new JSONArray().put("").put(ApiServer.BASE).toString(), PageHost.prompt(tab, calls.toString()));

        // an unknown method, or a class outside the two the bridge serves: the page's callback
        // hears NotFoundException, and the answer is the callback id (a non-number is quoted)
        assertEquals("7", PageHost.prompt(tab, PageHost.message("BrivoViaClient", "noSuchMethod",
                new JSONObject().put("callbackId", 7)).toString()));
        JSONObject failed = (JSONObject) PageHost.callback(tab, "7");
        assertEquals(false, failed.getBoolean("result"));
        assertEquals("NotFoundException", failed.getString("msg"));
        assertEquals("{}", failed.getString("data"));
        assertEquals("a", PageHost.prompt(tab, PageHost.message("Runtime", "exec", new JSONObject().put("callbackId", "a")).toString()));
        assertEquals("NotFoundException", ((JSONObject) PageHost.callback(tab, "\"a\"")).getString("msg"));
    }

    @Test
    public void configEnvironmentSessionAndFileRules() throws Exception {
        JSONObject config = new JSONObject(PageHost.call(tab, "getConfig", new JSONObject()));
        // every key but uninstall_level, which the flex settings leave unset here
        assertEquals(11, config.length());
        assertEquals("0", config.getString("image_disabled"));
        assertEquals(ApiServer.BASE, config.getString("client_api_server"));
        assertEquals(config.getString("network_type"), PageHost.call(tab, "getConfig", new JSONObject().put("key", "network_type")));
        assertEquals("{}", PageHost.call(tab, "getConfig", new JSONObject().put("key", "nothing")));
        assertEquals("", PageHost.call(tab, "getEnv", new JSONObject().put("key", "nothing")));

        // a session value is answered at once when no callback is named, and can be cleared
        PageHost.call(tab, "setSession", new JSONObject().put("key", "s").put("value", "v"));
        assertEquals("v", PageHost.call(tab, "getSession", new JSONObject().put("key", "s")));
        assertEquals("v", PageHost.call(tab, "getSession", new JSONObject().put("key", "s").put("clearCache", true)));
        assertEquals("", PageHost.call(tab, "getSession", new JSONObject().put("key", "s")));

        // files outside the installed pages are refused, at once and in the background
        JSONObject outside = new JSONObject().put("path", "/../shared_prefs/BrivoViaClient.xml").put("encoding", "utf-8");
        assertEquals("", PageHost.call(tab, "readFile", outside));
        assertEquals(false, PageHost.callAndWait(tab, "readFile", outside, 3).getBoolean("result"));
        // read in the background, a file comes as it is (the quote replacement leaves it unchanged)
        JSONObject script = new JSONObject().put("path", "/js/bridge.js").put("encoding", "utf-8");
        assertEquals(PageHost.call(tab, "readFile", script), PageHost.callAndWait(tab, "readFile", script, 4).getString("data"));
    }

    @Test
    public void packageStateFollowsThePlayType() throws Exception {
        JSONObject web = new JSONObject().put("base", new JSONObject().put("gameId", 1003).put("playType", -1).put("serverUrl", "http://play.test/"));
        JSONObject none = new JSONObject().put("base", new JSONObject().put("gameId", 1005).put("playType", 1));
        JSONObject one = PageHost.callAndWait(tab, "getPackageState", new JSONObject().put("gameInfo", web), 5);
        assertEquals("400", one.getJSONObject("data").getString("state"));
        JSONArray both = PageHost.callAndWait(tab, "getPackageState", new JSONObject().put("gameInfo", new JSONArray().put(web).put(none)), 6)
                .getJSONArray("data");
        assertEquals("400", both.getJSONObject(0).getString("state"));
        assertEquals("1", both.getJSONObject(1).getString("state"));
        assertEquals(1005, both.getJSONObject(1).getInt("gameId"));
    }

    @Test
    public void openWindowByTarget() throws Exception {
        String root = NavigationUtil.getHtmlRootUrl(app);
        PageHost.call(tab, "openWindow", new JSONObject().put("url", "/gift/detail.html?sceneId=501").put("target", "self"));
        assertEquals(root + "/gift/detail.html?sceneId=501", tab.getUrl());

        PageHost.call(tab, "openWindow", new JSONObject().put("url", "/gift-2.html").put("target", "gift"));
        Intent gift = shadowOf(app).getNextStartedActivity();
        assertEquals(1029, gift.getIntExtra("type", 0));
        assertEquals(root + "/gift-2.html", gift.getBundleExtra("args").getString("url"));

        PageHost.call(tab, "openWindow", new JSONObject().put("url", "/article/detail.html?id=11").put("target", "blank")
                .put("options", new JSONObject()).put("callbackId", "w"));
        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertEquals(1026, dialog.getIntExtra("type", 0));
        assertEquals("w", dialog.getBundleExtra("args").getString("callbackId"));
        // without options the dialog opens all the same
        PageHost.call(tab, "openWindow", new JSONObject().put("url", "/article/detail.html?id=12").put("target", "blank"));
        assertEquals(1026, shadowOf(app).getNextStartedActivity().getIntExtra("type", 0));

        PageHost.call(tab, "openWindow", new JSONObject().put("url", "/version").put("target", "system"));
        Intent system = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, system.getAction());
        assertEquals(root + "/version", system.getDataString());
    }
}
