/*
 * Covers two flows that each end in a started activity. A game page's showSlideShow bridge call
 * opens SlideImageActivity; an intent to MainActivity with request_show_dialog, or
 * NavigationUtil.showMessageBox, opens a screen that shows a dialog. Screens builds each started
 * activity in turn, and Screens.idle lets the main looper run the work a click posts before
 * results are read.
 */
package cn.brivovia.game9.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import cn.brivovia.game9.R;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.base.browser.BrowserTab;
import cn.brivovia.game9.biz.home.ActivityLauncher;
import cn.brivovia.game9.biz.util.NavigationUtil;
import cn.brivovia.game9.standin.ApiServer;
import cn.brivovia.game9.standin.Screens;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The screenshot viewer a game page opens (showSlideShow), and the two message boxes the main
 * screen shows on request_show_dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class SlideImageAndMessageBoxTest {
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

    @Test
    public void theViewerPagesThroughTheScreenshotsAndATapClosesIt() throws Exception {
        ActivityLauncher.launchSubActivityWithExtra(app, 1007, "url",
                NavigationUtil.getHtmlRootUrl(app) + "/game/info.html?gameId=1001");
        BrowserTab tab = screens.openStartedPage();
        JSONArray images = new JSONArray();
        for (int i = 1; i <= 3; i++) {
            images.put(ApiServer.BASE + "/files/shot_1001_" + i + ".png");
        }
        // index counts from 0: 1 opens the second of three images, so the counter reads 2/3.
        Screens.call(tab, "showSlideShow", new JSONObject().put("images", images).put("index", 1));
        Activity viewer = screens.openStarted();
        assertTrue(viewer instanceof SlideImageActivity);
        TextView index = (TextView) viewer.findViewById(R.id.slide_image_index);
        assertEquals("2/3", index.getText().toString());
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.slide_image_pager);
        // Moving the pager to item 2 must update the counter to 3/3 at once.
        pager.setCurrentItem(2);
        assertEquals("3/3", index.getText().toString());
        // A tap on a page view must finish the viewer.
        pager.getChildAt(0).performClick();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void theTwoMessageBoxesShowAndAct() throws Exception {
        // the main screen asked to show the box for a game
        Bundle game = new Bundle();
        game.putString("extra_pkg_label", "星海远征");
        // dialog_id 1 asks for the box whose message names the game given in extra_pkg_label; the
        // started screen hosts it.
        screens.open(new Intent(app, MainActivity.class).putExtra("request", "request_show_dialog")
                .putExtra("dialog_id", 1).putExtra("extra_bundle", game));
        Activity box = screens.openStarted();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) prompt.findViewById(R.id.tvMsg)).getText().toString().startsWith("《星海远征》可能需要谷歌官方插件"));
        // messageBoxBtn1 must start MainActivity again with request_gsf_detail, close the prompt
        // and finish the host screen.
        prompt.findViewById(R.id.messageBoxBtn1).performClick();
        Screens.idle();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("request_gsf_detail", detail.getStringExtra("request"));
        assertFalse(prompt.isShowing());
        assertTrue(box.isFinishing());

        // Box 2 is requested through NavigationUtil with no bundle and again gets a host screen of
        // its own.
        NavigationUtil.showMessageBox(2, null);
        box = screens.openStarted();
        Dialog silent = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.slient_install_dialog_title),
                ((TextView) silent.findViewById(R.id.tvTitle)).getText().toString());
        // messageBoxBtn2 closes the box and its host and must leave silent_install off; the
        // default false also counts as off when the key was never written.
        silent.findViewById(R.id.messageBoxBtn2).performClick();
        Screens.idle();
        assertFalse(silent.isShowing());
        assertTrue(box.isFinishing());
        assertFalse(app.getPrefs().getBoolean("silent_install", false));
    }
}
