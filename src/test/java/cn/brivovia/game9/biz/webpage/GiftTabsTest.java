/*
 * Opens the gift screen on its third tab and checks how the pager and the tab buttons follow the
 * url, calls from the tabs' pages, button taps and the swiping rule. Each step acts through a
 * PageHost call on one of the pager's BrowserTab pages and then waits on the views. This is
 * because the effects show up in the window and are not returned by the calls.
 */
package cn.brivovia.game9.biz.webpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import cn.brivovia.game9.R;
import cn.brivovia.game9.api.bridge.PageHost;
import cn.brivovia.game9.biz.base.browser.BrowserTab;
import cn.brivovia.game9.biz.base.ui.CustomViewPager;
import cn.brivovia.game9.biz.util.GameUtil;
import cn.brivovia.game9.standin.ApiServer;
import cn.brivovia.game9.standin.Requests;
import cn.brivovia.game9.standin.Screens;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The tabbed gift screen (GiftPage): the tab its url names, tab titles and switches asked for by
 * its pages, swiping, and a tap on the tab shown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageHost.Recording.class)
public class GiftTabsTest {

    @Before
    public void setUp() throws Exception {
        PageHost.reset();
        ApiServer.start();
        Screens.startApp();
    }

    @After
    public void tearDown() {
        ApiServer.stop();
    }

    @Test
    public void theTabsFollowTheUrlTheirPagesAndTheButtons() throws Exception {
        // A tabIndex of 3 selects the third tab, which the pager holds at position 2, and its page
        // is gift-3.html.
        GameUtil.switchToPage("gift", new JSONObject().put("tabIndex", 3), null);
        Activity window = PageHost.openStarted();
        GiftPage gifts = PageHost.fragment(window, GiftPage.class);
        CustomViewPager pager = (CustomViewPager) window.findViewById(R.id.viewPager);
        // tabIndex counts from 1
        assertEquals(2, pager.getCurrentItem());
        BrowserTab third = (BrowserTab) gifts.getPageView(2);
        assertTrue(third.getUrl().endsWith("/html/gift-3.html?tabIndex=3"));

        // a page titles a tab by its number from 1, and switches to a pager position from 0
        PageHost.call(third, "setTabTitle", new JSONObject().put("value", "热门").put("index", 2));
        Requests.await("the title", () -> "热门".equals(((TextView) window.findViewById(R.id.rbButton1)).getText().toString()));
        PageHost.call(third, "switchTab", new JSONObject().put("index", 0));
        Requests.await("the switch", () -> pager.getCurrentItem() == 0);

        // only the first tab's page may allow swiping, and only while it is shown
        BrowserTab first = (BrowserTab) gifts.getPageView(0);
        // Swiping starts out disabled, before any page has asked for it.
        assertTrue(pager.getForceDisableTouchScroll());
        PageHost.call(first, "setGameDetailPageScroll", new JSONObject().put("isDisable", false));
        Requests.await("swiping", () -> !pager.getForceDisableTouchScroll());
        // Tapping rbButton1 moves the pager off the first tab, so the first page's next request
        // comes while that page is not shown.
        window.findViewById(R.id.rbButton1).performClick();
        BrowserTab second = (BrowserTab) gifts.getPageView(1);
        PageHost.call(first, "setGameDetailPageScroll", new JSONObject().put("isDisable", true));
        // Nothing signals that the call was handled, so the wait just lets half a second pass
        // before checking that swiping stayed on.
        long delivered = System.currentTimeMillis() + 500;
        Requests.await("the event's delivery", () -> System.currentTimeMillis() > delivered);
        assertFalse(pager.getForceDisableTouchScroll());

        // a tap on the tab shown loads it again
        String url = second.getUrl();
        // The second tab has loaded its url once so far, and tapping its button while it is shown
        // loads the url a second time.
        assertEquals(1, Collections.frequency(PageHost.loaded(second), url));
        window.findViewById(R.id.rbButton1).performClick();
        assertEquals(2, Collections.frequency(PageHost.loaded(second), url));
    }
}
