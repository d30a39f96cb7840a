/*
 * A Robolectric test creates files in the public download folders and runs QuickDownloadManager's
 * scan and then its processing. Only the two matching apk files lead to MainActivity intents for
 * their game detail pages. Those two files are deleted afterwards and their game ids are marked
 * for quick download, while every other file stays. A second scan after a new matching file
 * returns false.
 */
package cn.brivovia.game9.biz.pullup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;

import cn.brivovia.game9.activity.MainActivity;
import cn.brivovia.game9.standin.ApiServer;
import cn.brivovia.game9.standin.Downloads;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The quick-download file scan: which files in the browsers' download folders count, what the
 * app opens for them, and that the scan runs once per client version.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickDownloadScanTest {
    private Downloads host;

    @Before
    public void setUp() throws Exception {
        host = Downloads.start();
    }

    @After
    public void tearDown() {
        ApiServer.stop();
    }

    @Test
    public void scanRules() throws Exception {
        // The test expects 1001's page before 1002's, and it gives the 1001 file the older
        // modification time.
        File first = file("Download", "brivovia_1_1001.apk", 1000);
        File second = file("UCDownloads", "brivovia_1_1002.apk", 2000);
        // Not matched: an id that is not a number, another name prefix, a zip file, and a name of
        // another form; all must still exist after processing.
        File[] ignored = { file("Download", "brivovia_1_x.apk", 0), file("QQBrowser", "other_1_1003.apk", 0),
                file("Download", "brivovia_1_1004.zip", 0), file("360Browser/download", "ninegame_g1b22m33abcd.apk", 0) };
        // A directory named like a matching apk; its id 1005 must not be marked.
        new File(Environment.getExternalStoragePublicDirectory("Download"), "brivovia_1_1005.apk").mkdirs();

        QuickDownloadManager manager = QuickDownloadManager.getInstance();
        assertTrue(manager.scanDownloadDirs());
        manager.processScannedFiles();
        assertTrue(openedUrl().endsWith("/game/detail.html?gameId=1001"));
        assertTrue(openedUrl().endsWith("/game/detail.html?gameId=1002"));
        // The used files are removed only after their pages are opened, so their removal is
        // awaited.
        host.await("the used files' removal", () -> !first.exists() && !second.exists());
        for (File file : ignored) {
            assertTrue(file.getName(), file.exists());
        }
        assertTrue(QuickDownloadManager.isGameIdForQuickDownload(1001) && QuickDownloadManager.isGameIdForQuickDownload(1002));
        assertFalse(QuickDownloadManager.isGameIdForQuickDownload(1005));

        // once per client version
        file("Download", "brivovia_1_1006.apk", 3000);
        // A new matching file does not bring a second scan; scanDownloadDirs returns false.
        assertFalse(manager.scanDownloadDirs());
    }

    private String openedUrl() throws Exception {
        // Takes the next MainActivity intent; every detail page opened this way carries fragment
        // type 1006 and a url extra.
        Intent intent = host.nextStartedActivity(MainActivity.class.getName());
        assertEquals(1006, intent.getIntExtra("fragment_type", -1));
        return intent.getStringExtra("url");
    }

    /**
     * Creates an empty file. A positive modified value sets its time to now minus 100000 ms plus
     * that value, so a larger value means a newer file; 0 leaves the creation time unchanged.
     */
    private static File file(String dir, String name, long modified) throws Exception {
        File folder = Environment.getExternalStoragePublicDirectory(dir);
        folder.mkdirs();
        File file = new File(folder, name);
        file.createNewFile();
        if (modified > 0) {
            file.setLastModified(System.currentTimeMillis() - 100000 + modified);
        }
        return file;
    }
}
