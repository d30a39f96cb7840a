package cn.brivovia.game9.biz.pullup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import cn.brivovia.game9.activity.MainActivity;
import cn.brivovia.game9.activity.SubActivity;
import cn.brivovia.game9.api.bridge.BrivoViaClientJSBridge;
import cn.brivovia.game9.model.pojo.DownloadRecord;
import cn.brivovia.game9.standin.ApiServer;
import cn.brivovia.game9.standin.Downloads;
import cn.brivovia.game9.standin.Foreground;
import cn.brivovia.game9.system.service.NotificationsPushService;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * The quick-download server on port 9998 that the push service runs: a web page asks it to open
 * a game for quick download (one after another) or a gift page, and the main screen opens that
 * page; the game's download starts once its detail page hands over the game.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickDownloadTest {
    private Downloads host;
    private ServiceController<NotificationsPushService> push;
    private String allowOrigin;

    @Before
    public void setUp() throws Exception {
        host = Downloads.start();
        push = Foreground.startWatcher();
    }

    @After
    public void tearDown() {
        push.destroy();
        ApiServer.stop();
    }

    @Test
    public void aPageOpensTwoGamesInARowForQuickDownloadAndAGiftPage() throws Exception {
        quickDownload(1001, "星海远征", "cn.example.starsea", 12, 65536);
        assertEquals("*", allowOrigin);
        quickDownload(1002, "剑影江湖", "cn.example.jianying", 30, 49152);

        ask("action=4&gameId=77");
        assertEquals(1024, openedPage().getInt("type"));
        assertTrue(openedArgs.getString("url").contains("/gift/detail.html?sceneId=77&"));

        // a page of another site is refused and starts nothing
        HttpURLConnection other = (HttpURLConnection) new URL("http://127.0.0.1:9998/?ac=1&gi=1003").openConnection();
        other.setRequestProperty("Referer", "http://elsewhere.example/page.html");
        assertEquals(403, other.getResponseCode());
        assertFalse(QuickDownloadManager.isGameIdForQuickDownload(1003));
    }

    /** A page asks for the game's quick download: its detail page opens and, once it hands over the game, the download runs. */
    private void quickDownload(int gameId, String name, String pkg, int versionCode, int size) throws Exception {
        JSONObject reply = ask("ac=1&gi=" + gameId + "&ch=web");
        assertTrue(reply.toString(), reply.getBoolean("result"));
        assertTrue(QuickDownloadManager.isGameIdForQuickDownload(gameId));
        assertEquals(1006, openedPage().getInt("type"));
        assertTrue(openedArgs.getString("url").endsWith("/game/detail.html?gameId=" + gameId));
        // the detail page's info tab hands its game to native once loaded: the quick download starts
        JSONObject game = new JSONObject().put("base", new JSONObject().put("gameId", gameId).put("gameName", name))
                .put("pkg", new JSONObject().put("apk", new JSONObject().put("pkgName", pkg)
                        .put("versionCode", versionCode).put("fileSize", size).put("downloadUrl", ApiServer.BASE + "/files/" + gameId + ".apk")));
        BrivoViaClientJSBridge.setPackageInfo(null, new JSONObject().put("gameInfo", game));
        assertEquals(size, host.awaitState(gameId, pkg, DownloadRecord.STATE_COMPLETE).downloadedBytes);
    }

    private Bundle openedArgs;

    /** The page the main screen opens for the intent the server sent it: the SubActivity's extras. */
    private Bundle openedPage() throws Exception {
        Intent toMain = host.nextStartedActivity(MainActivity.class.getName());
        assertEquals("request_jump_to_page", toMain.getStringExtra("request"));
        host.mainController.newIntent(toMain);
        Intent page = host.nextStartedActivity(SubActivity.class.getName());
        openedArgs = page.getBundleExtra("args");
        return page.getExtras();
    }

    /** What a script of the game centre's site does: a GET to the local server; returns the JSON reply. */
    private JSONObject ask(String query) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:9998/?" + query).openConnection();
        conn.setRequestProperty("Referer", "http://m.portal.example/game/down.html");
        assertEquals(200, conn.getResponseCode());
        allowOrigin = conn.getHeaderField("Access-Control-Allow-Origin");
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return new JSONObject(out.toString("UTF-8"));
    }
}
