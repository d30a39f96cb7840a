/*
 * Opens the activity and online-game pages by name through GameUtil.switchToPage and checks the
 * URL each page's browser tab loads. setUp resets PageHost's recording, starts ApiServer and the
 * app, and creates a MainActivity before any switch is made. After each switch,
 * PageHost.openStarted returns the window just started and PageHost.fragment finds the page's
 * fragment inside it.
 */
package cn.brivovia.game9.biz.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.brivovia.game9.activity.MainActivity;
import cn.brivovia.game9.api.bridge.PageHost;
import cn.brivovia.game9.biz.base.browser.BrowserTab;
import cn.brivovia.game9.biz.main.NetGamePage;
import cn.brivovia.game9.biz.util.GameUtil;
import cn.brivovia.game9.standin.ApiServer;
import cn.brivovia.game9.standin.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The activity and online-game pages as a page opens them by type (openWindow's switchToPage). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageHost.Recording.class)
public class ActivityAndNetGamePagesTest {

    @Before
    public void setUp() throws Exception {
        PageHost.reset();
        ApiServer.start();
        Screens.startApp();
        Robolectric.buildActivity(MainActivity.class).create();
    }

    @After
    public void tearDown() {
        ApiServer.stop();
    }

    @Test
    public void theActivityPageOpensOnItsFirstTabAndTheNetGamePageOnItsUrl() throws Exception {
        GameUtil.switchToPage("activity", null, null);
        Activity window = PageHost.openStarted();
        // The activity page holds several page views, and view 0 is the first tab; its URL is also
        // passed as the failure message.
        BrowserTab first = (BrowserTab) PageHost.fragment(window, ActivityPage.class).getPageView(0);
        assertTrue(first.getUrl(), first.getUrl().endsWith("/html/activity/main.html"));

        GameUtil.switchToPage("netgame", null, null);
        BrowserTab page = PageHost.fragment(PageHost.openStarted(), NetGamePage.class).browserTab;
        assertTrue(page.getUrl(), page.getUrl().endsWith("/html/netgame.html"));
    }
}
