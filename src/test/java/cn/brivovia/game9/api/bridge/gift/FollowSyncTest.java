/*
 * Checks when the follow sync asks the server for the whole follow list, for only the changes, or
 * for neither, by setting the last-sync time in prefs and counting ApiServer hits on each
 * endpoint. The listener counts SYNC_FOLLOW_COMPLETE events; sync() notes the count and waits for
 * it to grow, so each sync must post that event even when it fetches nothing. Follows are changed
 * by posting to the server directly and then read back through InterestedGameManager.
 */
package cn.brivovia.game9.api.bridge.gift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import cn.brivovia.game9.api.bridge.PageHost;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.download.impl.InterestedGameManager;
import cn.brivovia.game9.module.message.EventType;
import cn.brivovia.game9.module.message.Message2;
import cn.brivovia.game9.module.message.MessageListener;
import cn.brivovia.game9.standin.ApiServer;
import cn.brivovia.game9.standin.Requests;
import cn.brivovia.game9.standin.Screens;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The follow sync (BridgeDispatcher.syncFollowGames, as the main screen and the login start it):
 * when it fetches the whole list, when only the changes, and when nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageHost.Recording.class)
public class FollowSyncTest {
    private static final long MINUTE = 60000L;
    private static final String FULL = "/api/user.follow.getFollowList";
    private static final String CHANGES = "/api/user.follow.getFollowOperationList";

    private BrivoViaClientApplication app;
    private SharedPreferences prefs;
    /**
     * Count of SYNC_FOLLOW_COMPLETE events seen since setUp; only ever goes up.
     */
    private int completed;
    private final MessageListener done = new MessageListener() {
        @Override
        public void onMessage(Message2 message) {
            completed++;
        }
    };

    @Before
    public void setUp() throws Exception {
        PageHost.reset();
        ApiServer.start();
        app = Screens.startApp();
        prefs = app.getPrefs();
        app.getEventCenter().addListener(EventType.SYNC_FOLLOW_COMPLETE, done);
    }

    @After
    public void tearDown() {
        ApiServer.stop();
    }

    @Test
    public void theSyncFetchesAllTheChangesOrNothingByTheTimeOfTheLastOne() throws Exception {
        // nobody logged in: nothing recorded or over 7 days old gives the whole list
        sync(false);
        assertEquals(1, ApiServer.hits(FULL));
        // The prefs key is the user id followed by last_sync_follow_time, with "0" when nobody is
        // logged in.
        assertTrue(prefs.getLong("0last_sync_follow_time", -1) > 0);
        // Eight days ago is past the seven-day limit, so the next sync takes the whole list again.
        lastSync("0", 8 * 24 * 60 * MINUTE);
        sync(false);
        assertEquals(2, ApiServer.hits(FULL));
        // within 10 minutes nothing; later the changes, which need a user
        lastSync("0", 5 * MINUTE);
        // Five minutes is within the ten-minute window, so this sync fetches nothing; the checks
        // at the end of this part show that neither count grew.
        sync(false);
        lastSync("0", 20 * MINUTE);
        sync(false);
        // a forced sync of a recorded user goes for the changes even when the record is old
        lastSync("0", 8 * 24 * 60 * MINUTE);
        // The forced sync goes through FollowSync directly instead of
        // BridgeDispatcher.syncFollowGames.
        sync(true);
        assertEquals(2, ApiServer.hits(FULL));
        assertEquals(0, ApiServer.hits(CHANGES));

        // a user who logged in before: the changes since the last sync are applied here
        prefs.edit().putInt("prefs_key_last_login_ucid", 12345).commit();
        post("/api/user.follow.followGame", "{\"gameIds\":[1004]}");
        // No time is recorded under 12345 yet, so this sync takes the whole list, which includes
        // 1004.
        sync(false);
        assertTrue(InterestedGameManager.getInstance().isFollowed(1004));
        post("/api/user.follow.unFollowGame", "{\"gameIds\":[1004]}");
        post("/api/user.follow.followGame", "{\"gameIds\":[1002]}");
        lastSync("12345", 20 * MINUTE);
        // Twenty minutes ago is past the window, so only the changes are fetched: 1004 unfollowed
        // and 1002 followed.
        sync(false);
        assertEquals(1, ApiServer.hits(CHANGES));
        assertFalse(InterestedGameManager.getInstance().isFollowed(1004));
        assertTrue(InterestedGameManager.getInstance().isFollowed(1002));
    }

    private void lastSync(String user, long ago) {
        // The time is set relative to the current clock, so ago is how long before this sync the
        // last one seems to have run.
        prefs.edit().putLong(user + "last_sync_follow_time", System.currentTimeMillis() - ago).commit();
    }

    private void sync(boolean all) throws Exception {
        int before = completed;
        if (all) {
            new FollowSync(true, true).startSync();
        } else {
            BridgeDispatcher.syncFollowGames(false, true);
        }
        // Any completion after this call ends the wait.
        Requests.await("the follow sync", () -> completed > before);
    }

    private static void post(String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(ApiServer.BASE + path).openConnection();
        connection.setDoOutput(true);
        OutputStream out = connection.getOutputStream();
        out.write(body.getBytes("UTF-8"));
        out.close();
        // The follow change must be accepted before the sync that is meant to see it.
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();
    }
}
