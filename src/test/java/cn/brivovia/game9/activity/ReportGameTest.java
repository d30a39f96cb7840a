/*
 * Opens a game page in a BrowserTab through ActivityLauncher and Screens, calls the page's
 * showReportDialog bridge method with a game object, and drives the ReportMessageDialog that
 * appears. Success is judged by ApiServer's record of posts to the report path: none for an empty
 * choice, and one carrying the ticked labels otherwise. The last step calls BrivoViaClientJSBridge
 * directly with a tab built on a created MainActivity, and waits for a second box to show there.
 */
package cn.brivovia.game9.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.CheckBox;

import cn.brivovia.game9.R;
import cn.brivovia.game9.api.bridge.BrivoViaClientJSBridge;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.base.browser.BrowserTab;
import cn.brivovia.game9.biz.base.ui.ReportMessageDialog;
import cn.brivovia.game9.biz.home.ActivityLauncher;
import cn.brivovia.game9.biz.util.NavigationUtil;
import cn.brivovia.game9.standin.ApiServer;
import cn.brivovia.game9.standin.Requests;
import cn.brivovia.game9.standin.Screens;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Reporting a game from its page (showReportDialog): the report box refuses an empty choice and
 * sends the labels of the ticked reasons (2001); a page on the main screen gets the box there.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportGameTest {
    /**
     * ApiServer counts hits and keeps the received bodies per path, and both checks below read
     * them under this path.
     */
    private static final String REPORT = "/tpl/android/tclient/evolution/other/report.html";
    private BrivoViaClientApplication app;
    private Screens screens;

    @Before
    public void setUp() throws Exception {
        Screens.reset();
        ApiServer.start();
        app = Screens.startApp();
        screens = new Screens(app);
    }

    @After
    public void tearDown() {
        screens.closeAll();
        ApiServer.stop();
    }

    private static JSONObject game() throws Exception {
        // The bridge argument wraps the game under jsonObj, with id, name and version given as
        // strings.
        return new JSONObject().put("jsonObj", new JSONObject().put("gameid", "1001").put("gamename", "星海远征").put("gameversion", "1.2.0"));
    }

    @Test
    public void aPageReportsItsGame() throws Exception {
        // Asks ActivityLauncher for a sub activity of type 1007 with the game page's url;
        // openStartedPage builds the started screen and returns its tab.
        ActivityLauncher.launchSubActivityWithExtra(app, 1007, "url",
                NavigationUtil.getHtmlRootUrl(app) + "/game/info.html?gameId=1001");
        BrowserTab tab = screens.openStartedPage();
        Screens.call(tab, "showReportDialog", game());
        Dialog box = ShadowDialog.getLatestDialog();
        assertTrue(box instanceof ReportMessageDialog && box.isShowing());

        box.findViewById(R.id.reportButton02).performClick();
        screens.awaitToast("请选择举报内容!");
        // Sending with nothing ticked only shows a toast, and the hit count stays 0.
        assertEquals(0, ApiServer.hits(REPORT));

        ((CheckBox) box.findViewById(R.id.checkbox03)).setChecked(true);
        ((CheckBox) box.findViewById(R.id.checkbox07)).setChecked(true);
        // With boxes 03 and 07 ticked, the same button sends the report.
        box.findViewById(R.id.reportButton02).performClick();
        screens.awaitToast("感谢你的参与!");
        assertEquals(1, ApiServer.hits(REPORT));
        // The content joins the ticked labels in box order, each followed by a semicolon, so two
        // boxes give two labels and a trailing semicolon.
        assertEquals("Report reason 03;Report reason 07;", ApiServer.received(REPORT).get(0).getString("content"));
        // A successful send closes the box.
        assertTrue(!box.isShowing());

        // a page on the main screen: the main screen shows the box
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        BrivoViaClientJSBridge.showReportDialog(new BrowserTab(main), game());
        // The condition also excludes the first box, so the old dialog cannot satisfy it if it is
        // still reported as the latest.
        Requests.await("the main screen's report box", () -> ShadowDialog.getLatestDialog() instanceof ReportMessageDialog
                && ShadowDialog.getLatestDialog() != box && ShadowDialog.getLatestDialog().isShowing());
    }
}
