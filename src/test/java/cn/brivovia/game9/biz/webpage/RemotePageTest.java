/*
 * Opens a search page, has its web view client take an http link, and checks the window that link
 * opens. The checks cover its url, the header title cut from each page title, and the network
 * error view after a failed load. Callbacks are fired by hand through the Robolectric shadows of
 * the tab's web view and chrome clients, so the test controls titles, errors and finished loads
 * without any network.
 */
package cn.brivovia.game9.biz.webpage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import cn.brivovia.game9.R;
import cn.brivovia.game9.api.bridge.PageHost;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.base.browser.BrowserTab;
import cn.brivovia.game9.biz.home.ActivityLauncher;
import cn.brivovia.game9.biz.util.NavigationUtil;
import cn.brivovia.game9.standin.ApiServer;
import cn.brivovia.game9.standin.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A web link a page opens (SubActivity 1008, where MainBrowserViewClient sends http links): its
 * title in the header, and the error view after a failed load until the reload button.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageHost.Recording.class)
public class RemotePageTest {
    private BrivoViaClientApplication app;

    @Before
    public void setUp() throws Exception {
        PageHost.reset();
        ApiServer.start();
        app = Screens.startApp();
    }

    @After
    public void tearDown() {
        ApiServer.stop();
    }

    @Test
    public void aWebLinkShowsItsShortTitleAndAnErrorUntilReloaded() throws Exception {
        ActivityLauncher.launchSubActivityWithExtra(app, 1007, "url", NavigationUtil.getHtmlRootUrl(app) + "/search.html");
        BrowserTab page = PageHost.openStartedPage();
        // Handing the http link to the client opens it in a new window, which openStarted then
        // returns.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://news.test/a.html");
        Activity window = PageHost.openStarted();
        // The new window's web tab is found by searching its view tree from the decor view.
        BrowserTab remote = PageHost.findTab(window.getWindow().getDecorView());
        assertEquals("http://news.test/a.html", remote.getUrl());

        TextView title = (TextView) window.findViewById(R.id.tvHeaderBarTitle);
        // Each pair is a title received and the header expected. '星海远征_攻略 - 新闻' shows as '星海远征',
        // 'Not Found' stays whole, and '-x' becomes empty, so the header keeps only what comes
        // before the separators.
        String[][] titles = {{"星海远征_攻略 - 新闻", "星海远征"}, {"Not Found", "Not Found"}, {"-x", ""}};
        for (String[] row : titles) {
            shadowOf(remote).getWebChromeClient().onReceivedTitle(remote, row[0]);
            assertEquals(row[1], title.getText().toString());
        }

        View error = window.findViewById(R.id.llNetWorkUnavailableNotice);
        // Error code -2, with a description and the failing url, swaps the web view for the error
        // notice.
        shadowOf(remote).getWebViewClient().onReceivedError(remote, -2, "unreachable", "http://news.test/a.html");
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.GONE, remote.getVisibility());
        // the page finishing does not hide the error; the reload button does and loads it again
        shadowOf(remote).getWebViewClient().onPageFinished(remote, "http://news.test/a.html");
        assertEquals(View.VISIBLE, error.getVisibility());
        window.findViewById(R.id.btnReload).performClick();
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, remote.getVisibility());
        // The reload button reloads the existing page once rather than loading a new url.
        assertEquals(1, shadowOf(remote).getReloadInvocations());
    }
}
