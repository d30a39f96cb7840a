/*
 * Sends real requests built by RequestFactory through BrivoViaRequestManager and checks what
 * reaches the listener. send plays the system's part: it takes the service intent the manager
 * started, runs BrivoViaRequestService on it, and idles the main looper until the Outcome listener
 * records a success or a failure. ApiServer.hits counts server requests per path, which shows
 * whether an answer came from the cache. The server runs once for the whole class and is stopped
 * and restarted inside the failure test.
 */
package cn.brivovia.game9.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.lib.datadroid.service.RequestService;
import cn.brivovia.game9.lib.datadroid.requestmanager.Request;
import cn.brivovia.game9.lib.datadroid.requestmanager.RequestListener;
import cn.brivovia.game9.model.parcel.game.base.Game;
import cn.brivovia.game9.model.parcel.home.HomePageData;
import cn.brivovia.game9.model.parcel.search.SearchAutoCompleteData;
import cn.brivovia.game9.net.operation.AutocompleteParams;
import cn.brivovia.game9.net.request.BrivoViaRequestManager;
import cn.brivovia.game9.net.request.RequestFactory;
import cn.brivovia.game9.net.service.BrivoViaRequestService;
import cn.brivovia.game9.standin.ApiServer;
import cn.brivovia.game9.standin.Requests;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The jobs of the request pipeline, from RequestFactory through BrivoViaRequestManager and
 * BrivoViaRequestService to the stand-in API server and back to the listener.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BrivoViaClientApplication.class)
public class RequestPipelineTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ApiServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    /** Each test gets a manager, a response cache and a database of its own application. */
    @Before
    public void freshManager() throws Exception {
        Requests.reset();
    }

    /**
     * Records the single callback a request gets; the test thread polls the two flags.
     */
    private static class Outcome implements RequestListener {
        Bundle bundle;
        /**
         * Volatile and written after bundle, so a polling thread that sees true also sees the
         * bundle.
         */
        volatile boolean succeeded;
        /**
         * Written after statusCode and errorType, which it publishes the same way.
         */
        volatile boolean failed;
        int statusCode;
        int errorType;

        @Override
        public void onRequestFinished(Request request, Bundle resultData) {
            bundle = resultData;
            succeeded = true;
        }

        @Override
        public void onRequestError(Request request, Bundle resultData, int statusCode, int errorType) {
            this.statusCode = statusCode;
            this.errorType = errorType;
            failed = true;
        }
    }

    /** Sends the request, runs the service for it and waits for the listener. */
    private static Outcome send(Request request) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Outcome outcome = new Outcome();
        BrivoViaRequestManager.getInstance(app).execute(request, outcome);
        Intent intent;
        do {
            // Other services may have been started too, so intents are taken until the one
            // carrying this very request object; running out fails the test.
            intent = shadowOf(app).getNextStartedService();
            assertNotNull("request never reached the service", intent);
        } while (intent.getParcelableExtra(RequestService.EXTRA_REQUEST) != request);
        // The test creates the service itself and hands it the intent.
        BrivoViaRequestService service = Robolectric.setupService(BrivoViaRequestService.class);
        service.onStartCommand(intent, 0, 1);
        long end = System.currentTimeMillis() + 20000;
        // Polls for up to 20 s, draining the main looper each round so that callbacks posted there
        // can run.
        while (!outcome.succeeded && !outcome.failed && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no answer", outcome.succeeded || outcome.failed);
        return outcome;
    }

    private static void waitForHits(String path, int hits) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // Polls for up to 10 s and returns quietly; the caller asserts the count.
        while (ApiServer.hits(path) < hits && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    @Test
    public void homePageAndKeywordRequestsRoundTrip() throws Exception {
        Outcome home = send(RequestFactory.createCombineCachedRequest());
        assertTrue(home.succeeded);
        // The class loader must be set before getParcelable can rebuild the app's own Parcelable
        // types.
        home.bundle.setClassLoader(HomePageData.class.getClassLoader());
        HomePageData data = home.bundle.getParcelable("homePageData");
        assertNotNull(data);
        assertEquals(6, data.navList.size());
        assertEquals(3, data.netGameRankGames.size());
        assertEquals("星海远征", ((Game) data.netGameRankGames.get(0)).getGameName());
        assertEquals(2, data.newGameExpect.games.size());
        assertNotNull(data.newGameExpect.currTime);
        assertEquals(2, data.headline.getHeadlinesWordAdms().size());
        assertEquals(3, data.topics.size());

        Outcome keyword = send(RequestFactory.createAutocompleteRequest("星海"));
        assertTrue(keyword.succeeded);
        keyword.bundle.setClassLoader(SearchAutoCompleteData.class.getClassLoader());
        SearchAutoCompleteData found = keyword.bundle.getParcelable(AutocompleteParams.RESULT_DATA);
        assertEquals("星海远征", found.firstGame.getGameName());
        assertEquals(2, found.words.size());
    }

    @Test
    public void aRepeatedRequestIsAnsweredFromTheCacheUntilStale() throws Exception {
        String path = "/api/game.search.listByPkgName";
        int before = ApiServer.hits(path);
        // The same request sent twice must reach the server only once; the second answer comes
        // from the cache.
        Outcome first = send(RequestFactory.createListByPkgNameRequest("cn.example.blockgarden", 1, 3));
        Outcome second = send(RequestFactory.createListByPkgNameRequest("cn.example.blockgarden", 1, 3));
        assertEquals(1003, first.bundle.getInt("gameId"));
        assertEquals(1003, second.bundle.getInt("gameId"));
        assertEquals(before + 1, ApiServer.hits(path));

        String url = ApiServer.BASE + path;
        String data = "{\"pkgName\":\"cn.example.speedgod\"}";
        before = ApiServer.hits(path);
        send(RequestFactory.createUrlRequest(url, data, "{}", "", 1));
        send(RequestFactory.createUrlRequest(url, data, "{}", "", 1));
        assertEquals(before + 1, ApiServer.hits(path));
        // After 2.1 s the cached entry counts as stale: the request is still answered with the
        // expected body, and the server sees one more hit.
        Thread.sleep(2100);
        Outcome stale = send(RequestFactory.createUrlRequest(url, data, "{}", "", 1));
        assertTrue(stale.bundle.getString("response").contains("cn.example.speedgod"));
        // That hit may come after the listener is answered, so the test waits for it.
        waitForHits(path, before + 2);
        assertEquals(before + 2, ApiServer.hits(path));
    }

    @Test
    public void failuresReachTheFailureCallback() throws Exception {
        // A missing path fails as a connection error carrying the 404 status.
        Outcome missing = send(RequestFactory.createPathRequest(ApiServer.BASE + "/nowhere"));
        assertTrue(missing.failed);
        assertEquals(RequestService.ERROR_TYPE_CONNECTION, missing.errorType);
        assertEquals(404, missing.statusCode);

        // A request for an unknown package fails as a data error, not a connection error.
        Outcome refused = send(RequestFactory.createStrategyArticleRequest("no.such.package"));
        assertTrue(refused.failed);
        assertEquals(RequestService.ERROR_TYPE_DATA, refused.errorType);

        // With the server down, the request fails as a connection error; the finally block
        // restarts the server for the other tests and the class teardown.
        ApiServer.stop();
        try {
            Outcome down = send(RequestFactory.createFollowListRequest());
            assertTrue(down.failed);
            assertEquals(RequestService.ERROR_TYPE_CONNECTION, down.errorType);
        } finally {
            ApiServer.start();
        }
    }
}
