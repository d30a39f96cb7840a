package cn.brivovia.game9.biz.stat;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.util.GameUtil;
import cn.brivovia.game9.model.db.DebugLogDao;
import cn.brivovia.game9.model.db.ServiceLocator;
import cn.brivovia.game9.model.pojo.LargeChunkInfo;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.module.message.EventType;
import cn.brivovia.game9.standin.ApiServer;
import cn.brivovia.game9.standin.Requests;
import cn.brivovia.game9.system.provider.BrivoViaProvider;

import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The log masks of LogConfig: warnings and worse are always recorded in the debug log (stored
 * encrypted), only levels in the remote upload mask are uploaded, and a changed remote mask
 * applies at once.
 */
@RunWith(RobolectricTestRunner.class)
public class LogLevelsTest {

    @Before
    public void setUp() throws Exception {
        Requests.reset();
        Requests.clear(Class.forName("cn.brivovia.game9.module.log.LogConfig"), "instance");
        Requests.clear(DebugLogManager.class, "sInstance");
        ApiServer.start();
        // Registers the app's provider under its authority, so the DAO's reads and writes have a
        // store behind them.
        Robolectric.setupContentProvider(BrivoViaProvider.class, "cn.brivovia.game9.privider");
    }

    /** Later tests get the masks of their own application. */
    @After
    public void tearDown() throws Exception {
        ApiServer.stop();
        Requests.clear(Class.forName("cn.brivovia.game9.module.log.LogConfig"), "instance");
    }

    private static void remoteUploadLevel(String value) {
        // The remote mask is kept in the flex client parameter list in prefs, as a key/value JSON
        // array.
        BrivoViaClientApplication.getInstance().getPrefs().edit()
                .putString("pref_flex_client_param", "[{\"key\":\"native_log_level_upload\",\"value\":\"" + value + "\"}]")
                .commit();
    }

    @Test
    public void recordedAndUploadedLevelsFollowTheMasks() throws Exception {
        // 50 asks for info (2) too, but bit 2 is never uploaded
        remoteUploadLevel("50");
        Logger.debug("dbg-1");
        Logger.info("info-1");
        Logger.warn("warn-1");
        Logger.error(new IllegalStateException("boom-1"));
        DebugLogManager logs = DebugLogManager.getInstance();
        logs.send();

        String stored = "";
        for (Object row : ServiceLocator.get(DebugLogDao.class).getAllLogs()) {
            byte[] data = ((LargeChunkInfo) row).data;
            // Read byte for byte as ISO-8859-1, the stored bytes must not hold the message as
            // plain text.
            assertFalse(new String(data, StandardCharsets.ISO_8859_1).contains("warn-1"));
            // The plain text is read from the same array, at the offset and length this call
            // returns.
            int[] slice = GameUtil.unscrambleBytes(data);
            stored += new String(data, slice[0], slice[1], StandardCharsets.UTF_8);
        }
        assertTrue(stored.contains("warn-1"));
        assertTrue(stored.contains("boom-1"));
        assertFalse(stored.contains("dbg-1"));
        assertFalse(stored.contains("info-1"));

        logs.send(1);
        Requests.await("the log upload", () -> uploaded().contains("boom-1"));
        assertFalse(uploaded().contains("warn-1"));
        assertFalse(uploaded().contains("info-1"));

        // the remote mask changes to warnings only
        remoteUploadLevel("6");
        // The event announces the new value, and the await confirms the live mask now reports
        // level 4 before anything more is logged.
        BrivoViaClientApplication.getInstance().getEventCenter()
                .post(EventType.FLEX_PARAM_CHANGES, "{\"native_log_level_upload\":\"6\"}");
        Requests.await("the new mask", () -> Logger.isReportableLevel(4));
        Logger.warn("warn-2");
        Logger.error(new IllegalStateException("boom-2"));
        logs.send();
        logs.send(1);
        Requests.await("the second upload", () -> uploaded().contains("warn-2"));
        // uploaded() gathers every request so far, so boom-1 is still there; only boom-2 must be
        // absent.
        assertFalse(uploaded().contains("boom-2"));
    }

    private static String uploaded() {
        String all = "";
        for (JSONObject params : ApiServer.received("client.log.debug")) {
            JSONArray entries = params.optJSONArray("logs");
            // A request without a logs array adds nothing.
            for (int i = 0; entries != null && i < entries.length(); i++) {
                all += entries.optJSONObject(i).optString("msg") + "\n";
            }
        }
        return all;
    }
}
