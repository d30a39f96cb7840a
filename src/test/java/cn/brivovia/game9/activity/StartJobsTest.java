/*
 * Runs several starts within one test. StartHost.newProcess is called before each test, and again
 * where a fresh process is needed. StartHost.launch opens UserGuideActivity and awaitMain waits
 * until it hands over to the main screen; each call here passes true exactly where the guide is
 * shown. Preferences and files written by one start remain for the next, which is how the stored
 * splash, its time window and the downloaded template are checked. The last test presses back on
 * MainActivity and polls until the process is marked killed.
 */
package cn.brivovia.game9.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;

import cn.brivovia.game9.R;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.standin.ApiServer;
import cn.brivovia.game9.standin.Requests;
import cn.brivovia.game9.standin.StartHost;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

/**
 * Starts after the first (which StartTest runs): the second start of the same version with the
 * splash and page template the first start fetched, and leaving the program from the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    @Before
    public void setUp() throws Exception {
        StartHost.newProcess();
        ApiServer.start();
    }

    @After
    public void tearDown() {
        ApiServer.stop();
    }

    @Test
    public void aSecondStartSkipsTheGuideAndShowsTheStoredSplashOnlyInsideItsWindow() throws Exception {
        BrivoViaClientApplication app = BrivoViaClientApplication.getInstance();
        UserGuideActivity first = StartHost.launch();
        assertTrue(first.needUserGuide);
        StartHost.awaitMain(first, true);

        // the start's splash check (1701) stores the stand-in's images
        SharedPreferences prefs = app.getPrefs();
        // The second launch can find a stored splash only once this path preference has been
        // written.
        Requests.await("the splash", () -> prefs.getString("pref_splash_img_bg_path", null) != null);

        UserGuideActivity second = StartHost.launch();
        assertFalse(second.needUserGuide);
        // Inside the time window, the stored image becomes the splash view's background as a
        // BitmapDrawable.
        assertTrue(second.splashView.getBackground() instanceof BitmapDrawable);
        StartHost.awaitMain(second, false);
        // pageViews stays null when the guide is skipped.
        assertNull(second.pageViews);

        // A start time one hour (3600000 ms) ahead puts now before the window, so the stored image
        // is not used.
        prefs.edit().putLong("pref_splash_img_start_time", System.currentTimeMillis() + 3600000L).commit();
        UserGuideActivity early = StartHost.launch();
        assertFalse(early.splashView.getBackground() instanceof BitmapDrawable);
        StartHost.awaitMain(early, false);

        // A start of 0 opens the window at once, but an expiry one second ago closes it, so again
        // there is no image.
        prefs.edit().putLong("pref_splash_img_start_time", 0L)
                .putLong("pref_splash_img_expire_time", System.currentTimeMillis() - 1000L).commit();
        UserGuideActivity late = StartHost.launch();
        assertFalse(late.splashView.getBackground() instanceof BitmapDrawable);
        StartHost.awaitMain(late, false);
    }

    @Test
    public void aStartFetchesTheNewerTemplateTheStandInOffersAndTheNextStartInstallsIt() throws Exception {
        BrivoViaClientApplication app = BrivoViaClientApplication.getInstance();
        StartHost.awaitMain(StartHost.launch(), true);
        File version = new File(app.getFilesDir(), "html/version");
        // The first start downloads the newer template as .latest_template.zip, yet html/version
        // still reads 1 while that start runs.
        Requests.await("the template (2201)", () -> new File(app.getFilesDir(), ".latest_template.zip").exists());
        assertEquals("1", new String(Files.readAllBytes(version.toPath())).trim());

        // a new process
        StartHost.newProcess();
        // resetInit together with newProcess makes the app run its start-up again, as in a new
        // process.
        app.resetInit();
        StartHost.awaitMain(StartHost.launch(), false);
        // On this start the downloaded template is installed, and html/version now reads 5.
        assertEquals("5", new String(Files.readAllBytes(version.toPath())).trim());
    }

    @Test
    public void exitingFromTheMainScreenEndsTheProgram() throws Exception {
        UserGuideActivity guide = StartHost.launch();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, StartHost.awaitMain(guide, true)).setup().get();
        // activityRunning is static, so it is read on the class and tells whether a MainActivity
        // is running.
        assertTrue(MainActivity.activityRunning);

        // A back key on the main screen brings up a confirmation dialog instead of leaving at
        // once.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.findViewById(R.id.messageBoxBtn1).performClick();

        // Polls for up to 10 s of real time, idling 100 ms of looper time per round, until the
        // process is marked killed and the activity is finishing. On a timeout the asserts below
        // report which of the two is missing.
        long end = System.currentTimeMillis() + 10000L;
        while (!(ShadowProcess.wasKilled(Process.myPid()) && main.isFinishing()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(main.isFinishing());
        // Leaving must clear the static flag.
        assertFalse(MainActivity.activityRunning);
    }
}
