/*
 * Works through the JS bridge of the first tab of the game detail screen, with PageHost.Recording
 * installed as a Robolectric shadow; PageHost calls bridge methods and reads back callbacks and
 * events. AccountHost starts the app against ApiServer, registers a user and drives the login
 * screens, while post talks to ApiServer's follow API directly to set up or read the server side.
 * The first test follows the state from a follow made elsewhere, through the sync at login, to the
 * page's own follow and unfollow calls. The second test shows that an unfollow while logged out
 * never reaches the server.
 */
package cn.brivovia.game9.api.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.brivovia.game9.R;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.base.browser.BrowserTab;
import cn.brivovia.game9.biz.download.impl.InterestedGameManager;
import cn.brivovia.game9.biz.util.NavigationUtil;
import cn.brivovia.game9.biz.webpage.GameDetailPages;
import cn.brivovia.game9.standin.AccountHost;
import cn.brivovia.game9.standin.ApiServer;
import cn.brivovia.game9.standin.Requests;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Following a game from a page (game/info.html, the first tab of the game detail screen) and the
 * follow sync with the stand-in that runs when the user logs in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageHost.Recording.class)
public class FollowPageTest {
    private AccountHost accounts;
    private BrivoViaClientApplication app;
    private BrowserTab page;

    @Before
    public void setUp() throws Exception {
        PageHost.reset();
        accounts = new AccountHost();
        accounts.startApp();
        app = accounts.app;
        // openGameDetail starts the detail screen for game 1001; openStarted builds it, and
        // firstTab returns the tab all bridge calls target.
        NavigationUtil.openGameDetail(1001);
        Activity window = PageHost.openStarted();
        page = GameDetailPages.firstTab(window);
        // the screen's native header stops at its blank colour literals (see GameDetailPageTest)
        assertThrows(StringIndexOutOfBoundsException.class, () -> Requests.await("the game (7101)", () -> false));
    }

    @After
    public void tearDown() {
        accounts.stop();
    }

    @Test
    public void aGameIsFollowedAndUnfollowedFromThePageAndFollowsAreSyncedAtLogin() throws Exception {
        // followed earlier on another device of the same user
        post("/api/user.follow.followGame", "{\"gameIds\":[1004]}");
        JSONObject speed = game(1004, "cn.example.speedgod");
        // isFollowApp answers with a string: empty when not followed and "true" when followed.
        assertEquals("", PageHost.call(page, "isFollowApp", speed));

        // the page asks the user to log in, who does on the login window and goes back to the
        // page; the login starts the follow sync
        String ucid = accounts.register("secret7");
        // The login call carries callbackId 1, and its answer is read later with awaitCallback
        // under "1".
        PageHost.call(page, "login", new JSONObject().put("callbackId", 1).put("statInfo", new JSONObject())
                .put("loginInfo", new JSONObject().put("type", "slidepage").put("accountType", "uc").put("account", ucid)));
        accounts.nextPage();
        accounts.type(R.id.account_ucidlogin_account_edittext, ucid);
        accounts.type(R.id.account_ucidlogin_passowrd_edittext, "secret7");
        accounts.click(R.id.account_ucidlogin_login_button);
        // After the login the app opens page 1033; the test presses back on its window, idling
        // between presses, until the window finishes and the game page is on top again.
        Activity window = accounts.awaitPage(1033).getActivity();
        while (!window.isFinishing()) {
            window.onBackPressed();
            accounts.idle();
        }
        accounts.awaitClosed();
        JSONObject login = PageHost.awaitCallback(page, "1");
        assertTrue(login.getBoolean("result"));
        // The ucid in the answer must match the one the account manager now holds.
        assertEquals(app.getAccountManager().getUcid(), login.getJSONObject("data").getInt("ucid"));
        // The sync at login brings the server's follow of 1004 into InterestedGameManager.
        Requests.await("the follow sync", () -> InterestedGameManager.getInstance().isFollowed(1004));
        assertEquals("true", PageHost.call(page, "isFollowApp", speed));

        // the page's follow and unfollow buttons
        JSONObject star = game(1001, "cn.example.starsea").put("statInfo", new JSONObject());
        // Registering for follow_state_changed makes the page record those events, which
        // PageHost.events reads below.
        PageHost.call(page, "registerEvent", new JSONObject().put("type", "follow_state_changed"));
        // callAndWait sends callbackId 2 and waits for its answer; ids 3 and 4 below keep each
        // answer apart.
        JSONObject followed = PageHost.callAndWait(page, "followApp", star, 2);
        Requests.await("the follow event", () -> PageHost.events(page, "follow_state_changed").toString().contains("1001"));
        assertTrue(followed.getJSONObject("data").getBoolean("isFollow"));
        assertEquals("true", PageHost.call(page, "isFollowApp", star));
        // The follow also reached ApiServer, so the user's follow list now holds gameId 1001.
        assertTrue(post("/api/user.follow.getFollowList", "{}").contains("\"gameId\":1001"));

        JSONObject unfollowed = PageHost.callAndWait(page, "unfollowApp", star, 3);
        assertTrue(unfollowed.getBoolean("result"));
        assertEquals("", PageHost.call(page, "isFollowApp", star));
        // After the unfollow, the server list no longer holds 1001.
        assertFalse(post("/api/user.follow.getFollowList", "{}").contains("\"gameId\":1001"));

        // a page may leave out statInfo: the follow is still made and answered
        JSONObject bare = PageHost.callAndWait(page, "followApp", game(1001, "cn.example.starsea"), 4);
        assertTrue(bare.getJSONObject("data").getBoolean("isFollow"));
        assertEquals("true", PageHost.call(page, "isFollowApp", star));
    }

    @Test
    public void unfollowingWhileLoggedOutIsLocalAndAnsweredAtOnce() throws Exception {
        JSONObject answer = PageHost.callAndWait(page, "unfollowApp", game(1001, "cn.example.starsea").put("statInfo", new JSONObject()), 1);
        assertTrue(answer.getBoolean("result"));
        // The answer comes back locally with code 2000000 and isFollow false, and the server's
        // unfollow path is never hit.
        assertEquals(2000000, answer.getJSONObject("data").getInt("code"));
        assertFalse(answer.getJSONObject("data").getBoolean("isFollow"));
        assertEquals(0, ApiServer.hits("/api/user.follow.unFollowGame"));

        // a page may leave out statInfo: the unfollow is still answered
        assertTrue(PageHost.callAndWait(page, "unfollowApp", game(1002, "cn.example.jianying"), 2).getBoolean("result"));
    }

    private static JSONObject game(int id, String pkg) throws Exception {
        // Builds the shape the bridge reads: gameInfo.base with gameId and playType 1, and
        // gameInfo.pkg.apk.pkgName.
        return new JSONObject().put("gameInfo", new JSONObject().put("base", new JSONObject().put("gameId", id).put("playType", 1))
                .put("pkg", new JSONObject().put("apk", new JSONObject().put("pkgName", pkg))));
    }

    /**
     * Posts a UTF-8 body to ApiServer and returns the reply body; any status other than 200 fails
     * the test.
     */
    private static String post(String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(ApiServer.BASE + path).openConnection();
        connection.setDoOutput(true);
        OutputStream out = connection.getOutputStream();
        out.write(body.getBytes("UTF-8"));
        out.close();
        assertEquals(200, connection.getResponseCode());
        // The \A delimiter makes the Scanner return the whole reply as one token.
        String reply = new java.util.Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        connection.disconnect();
        return reply;
    }
}
