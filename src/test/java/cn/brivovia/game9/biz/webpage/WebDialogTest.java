/*
 * Checks where the web dialog that a page opens through openWindow with target blank is placed, by
 * reading the layout params of its web_container. Sizes and offsets in the options are given in dp
 * and come back in pixels. The cases are no position, a width wider than the screen, and a left
 * edge beyond the screen.
 */
package cn.brivovia.game9.biz.webpage;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.RelativeLayout;

import cn.brivovia.game9.R;
import cn.brivovia.game9.api.bridge.PageHost;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.base.browser.BrowserTab;
import cn.brivovia.game9.biz.home.ActivityLauncher;
import cn.brivovia.game9.biz.util.NavigationUtil;
import cn.brivovia.game9.lib.util.IoUtils;
import cn.brivovia.game9.standin.ApiServer;
import cn.brivovia.game9.standin.Screens;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The web dialog a page opens with openWindow target "blank" (WebDialogActivity 1026): where its
 * options place it on the screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageHost.Recording.class)
public class WebDialogTest {
    private BrivoViaClientApplication app;
    private BrowserTab page;

    @Before
    public void setUp() throws Exception {
        PageHost.reset();
        ApiServer.start();
        app = Screens.startApp();
        // Every test needs a page to call openWindow from, so setUp opens search.html and keeps
        // its tab.
        ActivityLauncher.launchSubActivityWithExtra(app, 1007, "url", NavigationUtil.getHtmlRootUrl(app) + "/search.html");
        page = PageHost.openStartedPage();
    }

    @After
    public void tearDown() {
        ApiServer.stop();
    }

    @Test
    public void theDialogStaysOnTheScreen() throws Exception {
        // The screen width is in the same pixel units as the margins compared below.
        int screen = IoUtils.getScreenWidth(app);
        // no position: centred
        RelativeLayout.LayoutParams centred = open(new JSONObject().put("width", 100).put("height", 80));
        assertEquals(IoUtils.dipToPx(app, 100), centred.width);
        assertEquals(RelativeLayout.TRUE, centred.getRules()[RelativeLayout.CENTER_IN_PARENT]);
        // wider than the screen: the full width from its left edge
        RelativeLayout.LayoutParams wide = open(new JSONObject().put("width", 5000).put("height", 80).put("left", 10).put("top", 10));
        assertEquals(RelativeLayout.LayoutParams.MATCH_PARENT, wide.width);
        assertEquals(0, wide.leftMargin);
        assertEquals(IoUtils.dipToPx(app, 10), wide.topMargin);
        // past the right edge: moved back inside
        RelativeLayout.LayoutParams moved = open(new JSONObject().put("width", 100).put("height", 80).put("left", 5000).put("top", 10));
        // The left margin becomes the screen width minus the dialog width, so the dialog's right
        // edge meets the screen's. For example, on a 480-pixel screen at density 1, a 100 dp
        // dialog sits at 380.
        assertEquals(screen - IoUtils.dipToPx(app, 100), moved.leftMargin);
    }

    /**
     * Opens the relative url in a window with target blank and the given options, and returns the
     * placement of the opened dialog's web_container.
     */
    private RelativeLayout.LayoutParams open(JSONObject options) throws Exception {
        PageHost.call(page, "openWindow", new JSONObject().put("url", "/article/detail.html?id=11").put("target", "blank")
                .put("options", options));
        Activity dialog = PageHost.openStarted();
        return (RelativeLayout.LayoutParams) dialog.findViewById(R.id.web_container).getLayoutParams();
    }
}
