package cn.brivovia.game9.biz.webpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import cn.brivovia.game9.api.bridge.PageHost;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.base.browser.BrowserTab;
import cn.brivovia.game9.biz.home.ActivityLauncher;
import cn.brivovia.game9.biz.util.NavigationUtil;
import cn.brivovia.game9.model.db.DownloadRecordDao;
import cn.brivovia.game9.model.db.ServiceLocator;
import cn.brivovia.game9.model.pojo.DownloadRecord;
import cn.brivovia.game9.standin.ApiServer;
import cn.brivovia.game9.standin.Requests;
import cn.brivovia.game9.standin.Screens;
import cn.brivovia.game9.system.service.DownloadService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The game detail screen (SubActivity 1006) as NavigationUtil.openGameDetail opens it: the native
 * header asks the stand-in for the game (7101), the first tab shows game/info.html, whose script
 * reads the game through the bridge and whose download button starts the download.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageHost.Recording.class)
public class GameDetailPageTest {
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
    public void theDetailPageShowsTheGameAndDownloadsIt() throws Exception {
        NavigationUtil.openGameDetail(1001);
        Activity window = PageHost.openStarted();
        GameDetailFragment detail = PageHost.fragment(window, GameDetailFragment.class);
        BrowserTab info = detail.webViews.get(0);
        assertTrue(PageHost.loaded(info).get(0).endsWith("/html/game/info.html?gameId=1001"));

        // the native header gets the stand-in's game (7101) but stops at the code's blank
        // Color.parseColor("") literals in bindGameInfo: no header, no tabs beyond the first
        assertThrows(StringIndexOutOfBoundsException.class, () -> Requests.await("the game (7101)", () -> false));
        assertEquals("星海远征", detail.gameDetail.game.getGameName());

        // the page's script: the game from the stand-in through DataApi, then its state
        String host = PageHost.call(info, "getConfig", new JSONObject().put("key", "h5_api_server"));
        PageHost.call(info, "DataApi", new JSONObject().put("url", host + "/api/game.basic.getDetail")
                .put("data", "{\"gameId\":\"1001\"}").put("page", "{\"page\":1,\"size\":20}").put("callbackId", 1));
        JSONObject x = PageHost.awaitCallback(info, "1").getJSONArray("data").getJSONObject(0);
        assertEquals("星海远征", x.getJSONObject("game").getString("name"));
        JSONObject game = new JSONObject().put("base", new JSONObject().put("gameId", 1001).put("gameName", "星海远征")
                .put("gameIcon", x.getJSONObject("game").getString("logourl")).put("playType", 1))
                .put("pkg", new JSONObject().put("apk", new JSONObject().put("pkgName", "cn.example.starsea")
                        .put("versionCode", 12).put("fileSize", 65536).put("downloadUrl", x.getJSONObject("gpkg").getString("downUrl"))));
        PageHost.call(info, "registerEvent", new JSONObject().put("type", "package_state_changed"));
        assertEquals("0", state(info, game, 2));

        // the download button
        PageHost.call(info, "startDownloadApp", new JSONObject().put("gameInfo", game).put("statInfo", new JSONObject()));
        Intent[] queued = new Intent[1];
        Requests.await("the download's start", () -> {
            Intent next = Requests.takeStarted(DownloadService.class);
            queued[0] = next != null && next.hasExtra("downloadRecord") ? next : queued[0];
            return queued[0] != null;
        });
        Intent start = queued[0];
        DownloadService service = Robolectric.buildService(DownloadService.class, start).create().get();
        service.onStartCommand(start, 0, 1);
        DownloadRecordDao dao = ServiceLocator.get(DownloadRecordDao.class);
        Requests.await("the download", () -> {
            DownloadRecord r = dao.queryRecord(1001, "cn.example.starsea");
            return r != null && r.downloadState == DownloadRecord.STATE_COMPLETE;
        });
        assertEquals(65536, dao.queryRecord(1001, "cn.example.starsea").downloadedBytes);
        Requests.await("the page's package events", () -> !PageHost.events(info, "package_state_changed").isEmpty());
        // downloaded, not installed
        assertEquals("107", state(info, game, 3));
    }

    @Test
    public void aDetailUrlWithoutAGameIdStillBuildsThePage() {
        ActivityLauncher.launchSubActivityWithExtra(app, 1006, "url", "file://" + app.getHtmlDirPath() + "/game/detail.html");
        GameDetailFragment detail = PageHost.fragment(PageHost.openStarted(), GameDetailFragment.class);
        assertTrue(PageHost.loaded(detail.webViews.get(0)).get(0).endsWith("/html/game/info.html?gameId="));
    }

    private static String state(BrowserTab tab, JSONObject game, int id) throws Exception {
        JSONObject answer = PageHost.callAndWait(tab, "getPackageState", new JSONObject().put("gameInfo", new JSONArray().put(game)), id);
        return answer.getJSONArray("data").getJSONObject(0).getString("state");
    }
}
