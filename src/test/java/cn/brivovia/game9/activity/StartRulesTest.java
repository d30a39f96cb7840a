/*
 * Sets preferences before a launch to steer UserGuideActivity. An older stored version name makes
 * the guide show; the current one keeps it off, so a promotion page is shown instead. The
 * promotion is passed to SplashManager as the JSON its handler parses and awaited until listed. It
 * is then added again through addSplashPage with altered urls, to check how the page address is
 * built from the local file, the url's query and the item code.
 */
package cn.brivovia.game9.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.webkit.WebView;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.splash.GuidePageInfo;
import cn.brivovia.game9.biz.splash.SplashManager;
import cn.brivovia.game9.biz.util.PackageUtil;
import cn.brivovia.game9.standin.ApiServer;
import cn.brivovia.game9.standin.Requests;
import cn.brivovia.game9.standin.StartHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start screen's rules: when the guide shows, and the address an HTML promotion page loads.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRulesTest {

    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        StartHost.newProcess();
        ApiServer.start();
        prefs = BrivoViaClientApplication.getInstance().getPrefs();
    }

    @After
    public void tearDown() {
        ApiServer.stop();
    }

    @Test
    public void theGuideShowsAgainAfterAnUpgradeAndRemembersTheNewVersion() throws Exception {
        // A stored version name that differs from the installed one counts as an upgrade, so the
        // guide shows again.
        prefs.edit().putString("prefs_key_last_launch_version_name", "0.9").commit();
        UserGuideActivity guide = StartHost.launch();
        assertTrue(guide.needUserGuide);
        StartHost.awaitMain(guide, true);
        // After the start, the stored name is the running version, so the next start skips the
        // guide.
        assertEquals(PackageUtil.getVersionName(guide), prefs.getString("prefs_key_last_launch_version_name", null));
    }

    @Test
    public void anHtmlPromotionPageLoadsItsFileWithTheQueryOfItsUrlAndItsId() throws Exception {
        BrivoViaClientApplication app = BrivoViaClientApplication.getInstance();
        // Storing the current version keeps the guide off, so the promotion is the only page.
        prefs.edit().putString("prefs_key_last_launch_version_name", PackageUtil.getVersionName(app)).commit();
        // One item with urlType 2 and code 7, whose start and end times enclose now so it is
        // active; the other fields pass as written.
        SplashManager.handlePromoteSplash("{showNum:1,showMode:3,paceTimes:1,isClick:true,isShowStartUp:false,"
                + "startTime:'2000-01-01 00:00:00',endTime:'2099-01-01 00:00:00',list:[{url:'" + ApiServer.BASE
                + "/files/promo.html?k=1',urlType:2,code:'7',name:'promo',clickUrl:'',clickType:1}]}");
        Requests.await("the promotion", () -> SplashManager.getPromoteList() != null && !SplashManager.getPromoteList().isEmpty());

        UserGuideActivity guide = StartHost.launch();
        StartHost.awaitMain(guide, false);
        // The first page's tag holds its GuidePageInfo, whose localPath names the local copy of
        // the page.
        GuidePageInfo page = (GuidePageInfo) guide.pageViews.get(0).getTag();
        String file = "file://" + page.localPath;
        guide.addSplashPage(guide.getLayoutInflater(), page);
        assertEquals(file + "?k=1&a1=sp_7", shadowOf((WebView) guide.pageViews.get(1)).getLastLoadedUrl());

        page.url = ApiServer.BASE + "/files/promo.html";
        guide.addSplashPage(guide.getLayoutInflater(), page);
        // A url without a query gets only a1=sp_7.
        assertEquals(file + "?a1=sp_7", shadowOf((WebView) guide.pageViews.get(2)).getLastLoadedUrl());
        page.url = "promo.html?k=1?m=2";
        guide.addSplashPage(guide.getLayoutInflater(), page);
        // A url with two question marks has its query dropped and also gets only a1=sp_7.
        assertEquals(file + "?a1=sp_7", shadowOf((WebView) guide.pageViews.get(3)).getLastLoadedUrl());
    }
}
