package cn.brivovia.game9.biz.base.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebViewClient;

import cn.brivovia.game9.api.bridge.JsBridgeDispatcher;
import cn.brivovia.game9.api.bridge.PageHost;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.home.ActivityLauncher;
import cn.brivovia.game9.biz.util.NavigationUtil;
import cn.brivovia.game9.standin.ApiServer;
import cn.brivovia.game9.standin.Screens;

import java.time.Duration;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * What the browser tab and its clients do around a page (SubActivity 1007, the screen for pages
 * with no screen of their own): which events reach it, where its links open, and how a failed
 * load is retried.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageHost.Recording.class)
public class BrowserRulesTest {
    private BrivoViaClientApplication app;
    private BrowserTab tab;
    private String root;

    @Before
    public void setUp() throws Exception {
        PageHost.reset();
        ApiServer.start();
        app = Screens.startApp();
        root = NavigationUtil.getHtmlRootUrl(app);
        ActivityLauncher.launchSubActivityWithExtra(app, 1007, "url", root + "/search.html");
        tab = PageHost.openStartedPage();
    }

    @After
    public void tearDown() {
        ApiServer.stop();
    }

    @Test
    public void eventsReachAPageOnlyForTheTypesItRegisteredUntilItLeaves() throws Exception {
        JsBridgeDispatcher.notifyGiftStateChanged(tab, "{\"sceneId\":501}");
        assertEquals(0, PageHost.events(tab, "gift_state_changed").size());

        PageHost.call(tab, "registerEvent", new JSONObject().put("type", "gift_state_changed").put("params", new JSONObject().put("tab", 1)));
        JsBridgeDispatcher.notifyGiftStateChanged(tab, "{\"sceneId\":501}");
        JsBridgeDispatcher.notifyConfigChanged(tab, "{}");
        assertEquals(Collections.singletonList("javascript:if(window.JSBridge && JSBridge.onEvent) JSBridge.onEvent("
                + "'gift_state_changed',{\"sceneId\":501},{\"tab\":1})"), PageHost.events(tab, "gift_state_changed"));
        assertEquals(0, PageHost.events(tab, "config_changed").size());

        PageHost.call(tab, "unregisterEvent", new JSONObject().put("type", "gift_state_changed"));
        JsBridgeDispatcher.notifyGiftStateChanged(tab, "{\"sceneId\":502}");
        PageHost.call(tab, "registerEvent", new JSONObject().put("type", "gift_state_changed"));
        tab.loadUrl(root + "/gift-1.html");
        JsBridgeDispatcher.notifyGiftStateChanged(tab, "{\"sceneId\":503}");
        assertEquals(1, PageHost.events(tab, "gift_state_changed").size());
    }

    @Test
    public void linksOpenTheScreenOfTheirKind() throws Exception {
        WebViewClient links = shadowOf(tab).getWebViewClient();
        String[][] table = {
                {"/game/detail.html?pagetype=game_detail&gameId=1001", "1006"},
                {"/category/detail-1.html?pagetype=category_detail", "1013"},
                {"/collection/crack-1.html?pagetype=collection_crack", "1022"},
                {"/article/list-news.html?pagetype=game_article", "1024"},
                {"/netgame/event-1.html?pagetype=game_event", "1027"},
                {"/gift-1.html", "1007"}};
        for (String[] row : table) {
            links.shouldOverrideUrlLoading(tab, root + row[0]);
            assertEquals(row[0], Integer.parseInt(row[1]), shadowOf(app).getNextStartedActivity().getIntExtra("type", 0));
        }
        links.shouldOverrideUrlLoading(tab, "http://news.test/a.html");
        assertEquals(1008, shadowOf(app).getNextStartedActivity().getIntExtra("type", 0));
        links.shouldOverrideUrlLoading(tab, "http://news.test/a.html?target=self");
        assertEquals("http://news.test/a.html?target=self", tab.getUrl());
        // the page itself is reloaded in place
        links.shouldOverrideUrlLoading(tab, tab.getUrl());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(2, Collections.frequency(PageHost.loaded(tab), "http://news.test/a.html?target=self"));
    }

    @Test
    public void aFailedLoadWithAnAnchorIsRetriedAtMostSixTimesInASecond() throws Exception {
        WebViewClient client = shadowOf(tab).getWebViewClient();
        for (int i = 0; i < 8; i++) {
            client.onReceivedError(tab, -2, "offline", root + "/gift-1.html#top");
        }
        assertEquals(6, Collections.frequency(PageHost.loaded(tab), root + "/gift-1.html"));
        // the page with its anchor follows 400 ms later, while the main thread goes on
        assertEquals(0, Collections.frequency(PageHost.loaded(tab), root + "/gift-1.html#top"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(6, Collections.frequency(PageHost.loaded(tab), root + "/gift-1.html#top"));
        client.onReceivedError(tab, -2, "offline", root + "/gift-2.html");
        assertEquals(0, Collections.frequency(PageHost.loaded(tab), root + "/gift-2.html"));
    }
}
