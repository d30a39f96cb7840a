package cn.brivovia.game9.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.brivovia.game9.R;
import cn.brivovia.game9.app.BrivoViaClientApplication;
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
import org.robolectric.android.controller.ActivityController;

/**
 * market:// links as another app or a browser sends them: details (3201, then 1201 for an
 * installed game) and search (3301), routed to the main screen's pages.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchMarketTest {
    private BrivoViaClientApplication app;

    @Before
    public void setUp() throws Exception {
        Screens.reset();
        ApiServer.start();
        app = Screens.startApp();
    }

    @After
    public void tearDown() {
        ApiServer.stop();
    }

    @Test
    public void detailsOpensTheGameOrItsUpgradeAndSearchOpensTheSearch() throws Exception {
        Intent detail = follow("market://details?id=cn.example.starsea");
        assertEquals("game_detail", detail.getStringExtra("page_type"));
        assertEquals(1001, new JSONObject(detail.getStringExtra("params")).getInt("gameId"));

        install("cn.example.speedgod", 1);
        Intent upgrade = follow("market://details?id=cn.example.speedgod");
        assertEquals("download_upgrade", upgrade.getStringExtra("page_type"));
        assertEquals(2, new JSONObject(upgrade.getStringExtra("params")).getInt("tabIndex"));

        Intent search = follow("market://search?q=星海");
        assertEquals("search", search.getStringExtra("page_type"));
        assertEquals("星海", new JSONObject(search.getStringExtra("params")).getString("keyword"));

        // the upgrade opens the download page on its upgrade tab
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, upgrade).setup();
        SubActivity downloads = Robolectric.buildActivity(SubActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertTrue(((RadioButton) downloads.findViewById(R.id.rbUpgradableGames)).isChecked());
        main.pause().stop().destroy();
    }

    @Test
    public void linkRouting() throws Exception {
        // an installed game without a newer version: its detail page
        install("cn.example.starsea", 12);
        assertEquals("game_detail", follow("market://details?id=cn.example.starsea").getStringExtra("page_type"));
        // a search with one hit still goes to the search page
        assertEquals("search", follow("market://search?q=古墓").getStringExtra("page_type"));
        // unknown package, publisher search, other hosts: the Google Play page of the link
        for (String link : new String[] { "market://details?id=com.unknown.app", "market://search?q=pub:Studio",
                "market://apps/collection" }) {
            Intent web = follow(link);
            assertEquals(1008, web.getIntExtra("fragment_type", 0));
            assertTrue(web.getStringExtra("url"), web.getStringExtra("url").startsWith("https://play.google.com/"));
        }
    }

    @Test
    public void searchLinksOpenTheSearchPageWithTheKeywordsResults() throws Exception {
        ActivityController<MainActivity> main = null;
        for (String keyword : new String[] { "星海", "古墓" }) {
            Intent jump = follow("market://search?q=" + keyword);
            if (main == null) {
                main = Robolectric.buildActivity(MainActivity.class, jump).setup();
            } else {
                main.newIntent(jump);
            }
            Intent page = shadowOf(app).getNextStartedActivity();
            assertEquals(1014, page.getIntExtra("type", 0));
            SubActivity search = Robolectric.buildActivity(SubActivity.class, page).setup().get();
            assertEquals(keyword, ((TextView) search.findViewById(R.id.etSearch)).getText().toString());
            String results = shadowOf((WebView) search.findViewById(R.id.webview)).getLastLoadedUrl();
            assertTrue(results, results.endsWith("/search.html?keyword=" + keyword));
            search.finish();
        }
        main.pause().stop().destroy();
    }

    /** Opens the link in LaunchMarketActivity as the system does; returns the main screen intent it starts. */
    private Intent follow(String link) throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(app, LaunchMarketActivity.class);
        LaunchMarketActivity activity = Robolectric.buildActivity(LaunchMarketActivity.class, view).setup().get();
        Requests.await(link, () -> activity.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    private void install(String pkg, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.sourceDir = "/data/app/" + pkg + "/base.apk";
        shadowOf(app.getPackageManager()).installPackage(info);
    }
}
