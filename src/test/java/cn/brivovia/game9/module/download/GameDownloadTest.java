/*
 * Follows one game from GameDownloader.start to the installer and back. The start request is
 * caught as a DownloadService intent carrying the queued record. The test runs that service
 * itself, waits for the record to complete, then checks the file, the progress event and the
 * installer intent. It then plays the system's part: it adds the package to the shadow package
 * manager, broadcasts PACKAGE_ADDED and expects a PACKAGE_INSTALLED event carrying the game's id.
 */
package cn.brivovia.game9.module.download;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;

import cn.brivovia.game9.biz.download.GameDownloader;
import cn.brivovia.game9.biz.util.GameUtil;
import cn.brivovia.game9.model.pojo.DownloadEventData;
import cn.brivovia.game9.model.pojo.DownloadRecord;
import cn.brivovia.game9.model.pojo.InstalledGameInfo;
import cn.brivovia.game9.module.message.EventType;
import cn.brivovia.game9.module.message.MessageListener;
import cn.brivovia.game9.standin.ApiServer;
import cn.brivovia.game9.standin.Downloads;
import cn.brivovia.game9.standin.Requests;
import cn.brivovia.game9.system.service.DownloadService;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A game downloaded by its id as the main screen starts it: the stand-in's game, DownloadService's
 * task and progress, the file on disk, the record in the database and the system installer; once
 * installed, the screens hear of the game.
 */
@RunWith(RobolectricTestRunner.class)
public class GameDownloadTest {
    private Downloads host;
    private Intent started;
    /**
     * The last progress event seen; the listener overwrites it on each event.
     */
    private DownloadEventData progress;
    // the event bus holds its listeners weakly
    private final MessageListener progressListener = m -> progress = (DownloadEventData) m.payload;
    private InstalledGameInfo installed;
    private final MessageListener installedListener = m -> installed = ((Bundle) m.payload).getParcelable("installed_game_info");

    @Before
    public void setUp() throws Exception {
        host = Downloads.start();
    }

    @After
    public void tearDown() {
        ApiServer.stop();
    }

    @Test
    public void aGameIsDownloadedRecordedAndHandedToTheInstaller() throws Exception {
        host.app.getEventCenter().addListener(EventType.DOWNLOAD_EVENT_PROGRESS_UPDATE, progressListener);
        GameDownloader.start(host.main, "1001", false);
        // Captures the service start that GameDownloader requests; the service is then created and
        // given its command by hand.
        Requests.await("the download service", () -> (started = Requests.takeStarted(DownloadService.class)) != null);
        DownloadRecord queued = started.getParcelableExtra("downloadRecord");
        assertEquals(1001, queued.gameId);
        assertEquals(ApiServer.BASE + "/files/1001.apk", queued.appUrl);
        // Before the service runs, the record is already stored in STATE_INIT.
        assertEquals(DownloadRecord.STATE_INIT, host.record(1001, "cn.example.starsea").downloadState);

        host.service = Robolectric.buildService(DownloadService.class, started).create().get();
        host.service.onStartCommand(started, 0, 1);
        DownloadRecord done = host.awaitState(1001, "cn.example.starsea", DownloadRecord.STATE_COMPLETE);
        // The file is named package.versionCode_gameId.apk inside the apk directory, here
        // cn.example.starsea.12_1001.apk.
        File apk = new File(GameUtil.getApkDir(host.app), "cn.example.starsea.12_1001.apk");
        assertEquals(apk.getAbsolutePath(), done.appDestPath);
        assertEquals(65536, apk.length());
        assertEquals(65536, done.downloadedBytes);
        // Progress events may arrive after the record completes, so the test polls until one
        // reports all 65536 bytes.
        host.await("the progress", () -> progress != null && progress.downloadedBytes == 65536);
        assertEquals(65536, progress.fileLength);

        Intent installer = host.nextStartedActivity(Intent.ACTION_VIEW);
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The installer gets a content URI of the cropfiles authority, not a file URI; its path is
        // apk followed by the file's canonical path.
        assertEquals("content://cn.brivovia.game9.cropfiles/apk" + apk.getCanonicalPath(), installer.getData().toString());
        // Masked so that other flags on the intent do not matter.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, installer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // the system installs it and says so
        host.app.getEventCenter().addListener(EventType.PACKAGE_INSTALLED, installedListener);
        PackageInfo info = new PackageInfo();
        info.packageName = "cn.example.starsea";
        info.versionCode = 12;
        info.versionName = "1.2.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.sourceDir = apk.getAbsolutePath();
        shadowOf(host.app.getPackageManager()).installPackage(info);
        // Announces the install the way the system would; the app answers with a PACKAGE_INSTALLED
        // event whose bundle holds installed_game_info.
        host.app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:cn.example.starsea")));
        host.await("the screens' news of the install", () -> installed != null);
        assertEquals(1001, installed.gameId);
    }
}
