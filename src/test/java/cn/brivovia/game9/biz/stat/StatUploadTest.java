package cn.brivovia.game9.biz.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.brivovia.game9.model.db.DebugLogDao;
import cn.brivovia.game9.model.db.ServiceLocator;
import cn.brivovia.game9.model.db.StatResolver;
import cn.brivovia.game9.model.pojo.ChunkInfo;
import cn.brivovia.game9.model.pojo.LargeChunkInfo;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.standin.ApiServer;
import cn.brivovia.game9.standin.Requests;
import cn.brivovia.game9.system.provider.BrivoViaProvider;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * What StatSendThread drives: stat lines stored in the provider's stat table and uploaded as
 * request 5401, debug logs stored encrypted and uploaded as 5501; rows go once the stand-in has
 * them.
 */
@RunWith(RobolectricTestRunner.class)
public class StatUploadTest {

    @Before
    public void setUp() throws Exception {
        Requests.reset();
        ApiServer.start();
        Robolectric.setupContentProvider(BrivoViaProvider.class, "cn.brivovia.game9.privider");
    }

    @After
    public void tearDown() {
        ApiServer.stop();
    }

    @Test
    public void statLinesReachTheStandInAndAreThenDeleted() throws Exception {
        StatManager stats = StatManager.getInstance();
        // The null field is stored as an empty field between backticks, giving "btn_test`a1``a3".
        stats.addStat("btn_test", "a1", null, "a3");
        // A line given whole is stored unchanged.
        stats.addStat("startup`9``");
        stats.send();

        StatResolver resolver = ServiceLocator.get(StatResolver.class);
        Set<Integer> stored = new HashSet<Integer>();
        String lines = "";
        for (Object row : resolver.queryStatsByPriority(1)) {
            ChunkInfo chunk = (ChunkInfo) row;
            // Indices are kept so the deletion check looks only at rows that existed before the
            // upload.
            stored.add(chunk.index);
            lines += new String(chunk.data, StandardCharsets.UTF_8) + "\n";
        }
        assertTrue(lines.contains("btn_test`a1``a3"));
        assertTrue(lines.contains("startup`9``"));
        // the known action "startup" is stored apart, at priority 2
        String high = "";
        for (Object row : resolver.queryStatsByPriority(2)) {
            high += new String(((ChunkInfo) row).data, StandardCharsets.UTF_8) + "\n";
        }
        assertTrue(high.contains("startup`9``"));
        // The priority 2 query holds the startup line but not the button line.
        assertTrue(!high.contains("btn_test"));

        stats.send(1);
        // The stat parameter of every upload request is collected, and the await polls until the
        // button line appears in one.
        Requests.await("the stat upload", () -> uploaded("client.log.stat", "stat").contains("btn_test`a1``a3"));
        assertTrue(uploaded("client.log.stat", "stat").contains("startup`9``"));
        // Passes once no priority 1 row still has an index recorded before the upload.
        Requests.await("the rows' deletion", () -> {
            for (Object row : resolver.queryStatsByPriority(1)) {
                if (stored.contains(((ChunkInfo) row).index)) {
                    return false;
                }
            }
            return true;
        });
    }

    @Test
    public void debugLogsReachTheStandInAndAreThenDeleted() throws Exception {
        // The backtick in the message is uploaded as a tilde, which the lookup below relies on.
        Logger.logException(new IllegalStateException("failed`here"));
        DebugLogManager logs = DebugLogManager.getInstance();
        logs.send();

        DebugLogDao dao = ServiceLocator.get(DebugLogDao.class);
        Set<Long> stored = new HashSet<Long>();
        for (Object row : dao.getAllLogs()) {
            stored.add(((LargeChunkInfo) row).id);
        }
        // At least one row must exist, or the deletion check below would pass with nothing
        // deleted.
        assertTrue(!stored.isEmpty());

        logs.send(1);
        Requests.await("the log upload", () -> uploadedLog("failed~here") != null);
        // An exception logged through logException is uploaded with the level "exception".
        assertEquals("exception", uploadedLog("failed~here").getString("level"));
        Requests.await("the rows' deletion", () -> {
            for (Object row : dao.getAllLogs()) {
                if (stored.contains(((LargeChunkInfo) row).id)) {
                    return false;
                }
            }
            return true;
        });
    }

    private static String uploaded(String uri, String key) {
        String all = "";
        for (JSONObject params : ApiServer.received(uri)) {
            // optString gives an empty string when the key is missing, so such a request adds only
            // a newline.
            all += params.optString(key) + "\n";
        }
        return all;
    }

    private static JSONObject uploadedLog(String msg) {
        List<JSONObject> uploads = ApiServer.received("client.log.debug");
        for (JSONObject params : uploads) {
            JSONArray entries = params.optJSONArray("logs");
            for (int i = 0; entries != null && i < entries.length(); i++) {
                if (entries.optJSONObject(i).optString("msg").contains(msg)) {
                    return entries.optJSONObject(i);
                }
            }
        }
        // Null when no entry matches, which the await treats as not yet uploaded.
        return null;
    }
}
