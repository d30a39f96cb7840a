package cn.brivovia.game9.module.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import cn.brivovia.game9.biz.download.GameDownloader;
import cn.brivovia.game9.model.pojo.DownloadRecord;
import cn.brivovia.game9.module.message.EventType;
import cn.brivovia.game9.module.message.MessageListener;
import cn.brivovia.game9.standin.ApiServer;
import cn.brivovia.game9.standin.Downloads;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Pause, resume, delete, the Wi-Fi pause and a failed download's reason and retry, through
 * DownloadManager2 and DownloadService against the stand-in's files (sent slowly here).
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadControlTest {
    private static final String PKG = "cn.example.starsea";

    private Downloads host;
    /**
     * Copy-on-write, so webState can iterate while the listener keeps adding.
     */
    private final List<Bundle> webStates = new CopyOnWriteArrayList<Bundle>();
    // the event bus holds its listeners weakly
    private final MessageListener webStateListener = m -> webStates.add((Bundle) m.payload);

    @Before
    public void setUp() throws Exception {
        host = Downloads.start();
        host.app.getEventCenter().addListener(EventType.WEBVIEW_PKG_STATES_CHANGE, webStateListener);
        // Slows the file transfer so the tests can act before the download ends; fetch and the
        // retry test set it back to 0.
        ApiServer.filesPace = 300;
    }

    @After
    public void tearDown() {
        ApiServer.stop();
    }

    @Test
    public void pauseResumeAndDelete() throws Exception {
        startAndAwaitProgress();
        DownloadManager2.pauseDownload(1001, PKG, true);
        DownloadRecord paused = host.awaitState(1001, PKG, DownloadRecord.STATE_PAUSE);
        File apk = new File(paused.appDestPath);
        // A pause mid-transfer leaves a partial file, and the progress file must agree with the
        // record on the bytes held.
        assertTrue(paused.downloadedBytes > 0 && apk.length() < 65536);
        assertArrayEquals(new long[] { paused.downloadedBytes, 65536 }, DownloadCfgReader.readCfgSizes(host.app, paused));

        // Resuming continues to completion, and the finished file must equal a fresh fetch of the
        // same URL byte for byte.
        DownloadActionHelper.resumeDownload(paused);
        DownloadRecord done = host.awaitState(1001, PKG, DownloadRecord.STATE_COMPLETE);
        assertEquals(65536, done.downloadedBytes);
        assertArrayEquals(fetch(done.appUrl), Files.readAllBytes(apk.toPath()));

        DownloadManager2.deleteRecord(done, false);
        // The deletion is awaited until both the record and the file are gone.
        host.await("the deletion", () -> host.record(1001, PKG) == null && !apk.exists());
    }

    @Test
    public void leavingWifiPausesAndReturningResumes() throws Exception {
        startAndAwaitProgress();
        // Losing the network stops the download with the Wi-Fi error, and the pages get state 108.
        host.network(false);
        DownloadRecord stopped = host.awaitState(1001, PKG, DownloadRecord.STATE_STOP);
        assertEquals(DownloadRecord.ERROR_STATE_WIFI_INTERRUPT, stopped.errorState);
        host.await("the page's state", () -> webState("108") != null);

        host.network(true);
        DownloadRecord done = host.awaitState(1001, PKG, DownloadRecord.STATE_COMPLETE);
        assertArrayEquals(fetch(done.appUrl), Files.readAllBytes(new File(done.appDestPath).toPath()));
    }

    @Test
    public void aFailedDownloadShowsItsReasonAndCanBeRetried() throws Exception {
        ApiServer.filesStatus = 503;
        GameDownloader.start(host.main, "1001", false);
        DownloadRecord failed = host.awaitState(1001, PKG, DownloadRecord.STATE_ERROR);
        assertEquals(DownloadRecord.ERROR_STATE_WRONG_STATUS_CODE, failed.errorState);
        host.await("the page's state", () -> webState("106") != null);
        assertEquals("错误的返回值", new JSONObject(webState("106").getString("data")).getString("msg"));

        // Clears the forced status and the slowdown; the retry then goes through resumeDownload
        // and notifyRetry before it completes with no error.
        ApiServer.filesStatus = 0;
        ApiServer.filesPace = 0;
        DownloadActionHelper.resumeDownload(failed);
        DownloadManager2.notifyRetry(failed.gameId, failed.pkgName);
        DownloadRecord done = host.awaitState(1001, PKG, DownloadRecord.STATE_COMPLETE);
        assertEquals(DownloadRecord.ERROR_STATE_NO_ERROR, done.errorState);
        assertEquals(65536, new File(done.appDestPath).length());
    }

    private void startAndAwaitProgress() throws Exception {
        GameDownloader.start(host.main, "1001", false);
        // Waits until the record is downloading and holds some bytes, so the next action hits a
        // running transfer.
        host.await("some bytes", () -> {
            DownloadRecord r = host.record(1001, PKG);
            return r != null && r.downloadState == DownloadRecord.STATE_DOWNLOADING && r.downloadedBytes > 0;
        });
    }

    /** The last state of this code the pages were sent, or null. */
    private Bundle webState(String code) {
        Bundle found = null;
        for (Bundle state : webStates) {
            if (code.equals(state.getString("state"))) {
                found = state;
            }
        }
        return found;
    }

    private static byte[] fetch(String url) throws Exception {
        // Sends at full speed while the reference copy is taken, then puts the test's pace back.
        int pace = ApiServer.filesPace;
        ApiServer.filesPace = 0;
        InputStream in = new URL(url).openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        ApiServer.filesPace = pace;
        return out.toByteArray();
    }
}
