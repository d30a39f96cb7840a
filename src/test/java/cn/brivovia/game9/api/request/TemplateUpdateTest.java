/*
 * Covers the template update as the running app does it. A CMD_CHECK_TEMPLATE command makes the
 * app fetch a newer archive from ApiServer into .latest_template.zip. Only a later resetInit and
 * ensureInitialized install it, after which a newly opened page reports version 5. The second test
 * calls ApiClient.download directly, first through a short URL that redirects and then against a
 * missing file, and records listener events in Events. openPage launches sub activity 1007 with a
 * search URL and returns the tab PageHost saw start.
 */
package cn.brivovia.game9.api.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.brivovia.game9.api.bridge.PageHost;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.base.browser.BrowserTab;
import cn.brivovia.game9.biz.home.ActivityLauncher;
import cn.brivovia.game9.biz.util.NavigationUtil;
import cn.brivovia.game9.model.pojo.NotifyCommand;
import cn.brivovia.game9.module.command.CommandCenter;
import cn.brivovia.game9.standin.ApiServer;
import cn.brivovia.game9.standin.Requests;
import cn.brivovia.game9.standin.Screens;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The page templates: the app's template check finds a newer archive on the stand-in, ApiClient
 * downloads it, and from the next start the pages are the new ones.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageHost.Recording.class)
public class TemplateUpdateTest {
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
    public void aNewerTemplateFromTheStandInReplacesTheInstalledPages() throws Exception {
        BrowserTab page = openPage();
        // The installed bundled template reports version 1 through the bridge's getEnv.
        assertEquals("1", PageHost.call(page, "getEnv", new JSONObject().put("key", "template_version")));

        app.onNotifyCommand(new NotifyCommand(CommandCenter.CMD_CHECK_TEMPLATE, 0, null));
        File latest = new File(app.getFilesDir(), ".latest_template.zip");
        // The download runs asynchronously; the archive file appearing is the only signal waited
        // on.
        Requests.await("the new template", () -> latest.exists());
        // the pages in use stay until the next start
        assertEquals("1", PageHost.call(page, "getEnv", new JSONObject().put("key", "template_version")));

        // the next start
        app.resetInit();
        // ensureInitialized installs the downloaded archive and deletes it, which the next assert
        // checks.
        app.ensureInitialized();
        assertFalse(latest.exists());
        page = openPage();
        assertEquals("5", PageHost.call(page, "getEnv", new JSONObject().put("key", "template_version")));
        // readFile reads the version file from the installed tree; trim drops a trailing newline.
        assertEquals("5", PageHost.call(page, "readFile", new JSONObject().put("path", "/version").put("encoding", "utf-8")).trim());
        // Equal file lengths with the source tree show the archive's pages were unpacked whole,
        // not just the version file.
        assertEquals(new File(app.getFilesDir(), "html/gift/detail.html").length(), new File("src/main/html/gift/detail.html").length());
    }

    @Test
    public void aDownloadFollowsRedirectsAndReportsAFailureOnceAfterItsRetries() throws Exception {
        JSONObject shortUrl = new JSONObject(post("/api/client.basic.getShortUrl",
                "{\"originalUrl\":\"" + ApiServer.BASE + "/files/template_5.zip\"}"));
        // The first entry of the returned list is the moved URL, so the download below has to
        // follow a redirect to reach the zip.
        String moved = shortUrl.getJSONObject("data").getJSONArray("list").getString(0);
        Events events = new Events();
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        assertTrue(ApiClient.download(moved, zip, 3, events));
        assertEquals("[complete]", events.seen.toString());
        // Only the first two bytes are checked: the zip signature shows the redirect target's body
        // was written, not a redirect page.
        assertEquals("PK", new String(zip.toByteArray(), 0, 2, "US-ASCII"));

        // a missing file: at least two tries, one error, nothing written
        events = new Events();
        ByteArrayOutputStream none = new ByteArrayOutputStream();
        // With 1 passed here ApiServer still sees two requests for the file, while the listener
        // hears a single error and the stream stays empty.
        assertFalse(ApiClient.download(ApiServer.BASE + "/files/9999.apk", none, 1, events));
        assertEquals(2, ApiServer.hits("/files/9999.apk"));
        assertEquals("[error]", events.seen.toString());
        assertEquals(0, none.size());
    }

    /** What a download listener hears, progress left out. */
    private static class Events implements DownloadListener {
        final List<String> seen = new ArrayList<String>();

        @Override
        public void onProgress(long downloadedBytes, long totalBytes) {
        }

        @Override
        public void onComplete() {
            seen.add("complete");
        }

        @Override
        public void onError(Exception e) {
            seen.add("error");
        }
    }

    private static String post(String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(ApiServer.BASE + path).openConnection();
        connection.setDoOutput(true);
        OutputStream out = connection.getOutputStream();
        out.write(body.getBytes("UTF-8"));
        out.close();
        // The delimiter \A matches only at the start of input, so next() returns the whole reply
        // body as one token.
        String reply = new java.util.Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        connection.disconnect();
        return reply;
    }

    private BrowserTab openPage() {
        // Sub activity 1007 with a search URL gives a page whose bridge can answer getEnv and
        // readFile.
        ActivityLauncher.launchSubActivityWithExtra(app, 1007, "url", NavigationUtil.getSearchUrl(app, ""));
        return PageHost.openStartedPage();
    }
}
