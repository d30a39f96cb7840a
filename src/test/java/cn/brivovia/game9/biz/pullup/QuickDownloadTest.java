package cn.brivovia.game9.biz.pullup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import cn.brivovia.game9.activity.MainActivity;
import cn.brivovia.game9.activity.SubActivity;
import cn.brivovia.game9.api.bridge.BrivoViaClientJSBridge;
import cn.brivovia.game9.model.pojo.DownloadRecord;
import cn.brivovia.game9.standin.ApiServer;
import cn.brivovia.game9.standin.Downloads;
import cn.brivovia.game9.standin.Requests;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * The quick-download server on port 9998 that the push service runs: a web page asks it to open
 * a game for quick download or a gift page, and the main screen opens that page; the game's
 * download starts once its detail page hands over the game.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickDownloadTest {
    private Downloads host;
    private ServiceController<NotificationsPushService> push;
    private Intent pushStart;
    private String allowOrigin;

    @Before
    public void setUp() throws Exception {
        host = Downloads.start();
        host.await("the push service", () -> (pushStart = Requests.takeStarted(NotificationsPushService.class)) != null);
        push = Robolectric.buildService(NotificationsPushService.class, pushStart).create();
    }

    @After
    public void tearDown() {
        push.destroy();
        ApiServer.stop();
    }

    @Test
    public void aPageOpensAGameForQuickDownloadAndAGiftPage() throws Exception {
        JSONObject reply = ask("ac=1&gi=1001&ch=web");
        assertEquals("*", allowOrigin);
        assertTrue(reply.toString(), reply.getBoolean("result"));
        assertTrue(QuickDownloadManager.isGameIdForQuickDownload(1001));
        assertEquals(1006, openedPage().getInt("type"));
        assertTrue(openedArgs.getString("url").endsWith("/game/detail.html?gameId=1001"));
        // the detail page's info tab hands its game to native once loaded: the quick download starts
        JSONObject game = new JSONObject().put("base", new JSONObject().put("gameId", 1001).put("gameName", "星海远征"))
                .put("pkg", new JSONObject().put("apk", new JSONObject().put("pkgName", "cn.example.starsea")
                        .put("versionCode", 12).put("fileSize", 65536).put("downloadUrl", ApiServer.BASE + "/files/1001.apk")));
        BrivoViaClientJSBridge.setPackageInfo(null, new JSONObject().put("gameInfo", game));
        assertEquals(65536, host.awaitState(1001, "cn.example.starsea", DownloadRecord.STATE_COMPLETE).downloadedBytes);

        ask("action=4&gameId=77");
        assertEquals(1024, openedPage().getInt("type"));
        assertTrue(openedArgs.getString("url").contains("/gift/detail.html?sceneId=77&"));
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

    /** What a web page's script does: a GET to the local server; returns the JSON reply. */
    private JSONObject ask(String query) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:9998/?" + query).openConnection();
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
