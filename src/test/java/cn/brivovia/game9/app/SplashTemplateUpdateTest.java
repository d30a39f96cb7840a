/*
 * Sends CMD_CHECK_SPLASH and CMD_CHECK_TEMPLATE to the application and waits, by polling its
 * SharedPreferences, until both updates are stored. The splash images and their time window are
 * read back from those preferences. The template archive waits in .latest_template.zip until
 * resetInit followed by unzipBuiltinHtml installs it, replacing version 1 with version 5 and
 * removing the archive. No activity is started; the application instance is used directly.
 */
package cn.brivovia.game9.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import cn.brivovia.game9.model.pojo.NotifyCommand;
import cn.brivovia.game9.module.command.CommandCenter;
import cn.brivovia.game9.standin.ApiServer;
import cn.brivovia.game9.standin.Requests;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The splash (request 1701) and page template (request 2201) updates the app asks the stand-in
 * for: both are stored, and the template replaces the installed pages at the next start.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashTemplateUpdateTest {

    @Before
    public void setUp() throws Exception {
        Requests.reset();
        ApiServer.start();
    }

    @After
    public void tearDown() {
        ApiServer.stop();
    }

    @Test
    public void aNewSplashAndTemplateAreStoredAndUsedAtTheNextStart() throws Exception {
        BrivoViaClientApplication app = BrivoViaClientApplication.getInstance();
        // first start: the bundled pages
        app.unzipBuiltinHtml();
        File version = new File(app.getFilesDir(), "html/version");
        assertEquals("1", read(version));

        app.onNotifyCommand(new NotifyCommand(CommandCenter.CMD_CHECK_SPLASH, 0, null));
        app.onNotifyCommand(new NotifyCommand(CommandCenter.CMD_CHECK_TEMPLATE, 0, null));
        SharedPreferences prefs = app.getPrefs();
        // Both checks run asynchronously: the splash is done once its image path is set, the
        // template once its last-check time is non-zero.
        Requests.await("the splash", () -> prefs.getString("pref_splash_img_path", null) != null);
        Requests.await("the template", () -> prefs.getLong("pref_template_update_last_check_time", 0) != 0);

        // what the guide screen shows from the next start on: the images inside their window
        assertTrue(new File(prefs.getString("pref_splash_img_path", null)).length() > 0);
        assertTrue(new File(prefs.getString("pref_splash_img_bg_path", null)).length() > 0);
        // The start and expire times are stored exactly as ApiServer sent them, in milliseconds.
        assertEquals(1700000000000L, prefs.getLong("pref_splash_img_start_time", 0));
        assertEquals(4102444800000L, prefs.getLong("pref_splash_img_expire_time", 0));

        File latest = new File(app.getFilesDir(), ".latest_template.zip");
        assertTrue(latest.exists());
        // Downloading alone leaves the installed pages at version 1.
        assertEquals("1", read(version));

        // next start: the downloaded template is installed in place of the bundled one
        app.resetInit();
        // Installing happens in unzipBuiltinHtml after resetInit, which is why both are called to
        // stand for the next start.
        app.unzipBuiltinHtml();
        assertEquals("5", read(version));
        assertFalse(latest.exists());
        assertTrue(new File(app.getFilesDir(), "html/conf/urlmapping.conf").exists());
    }

    private static String read(File file) throws Exception {
        // Trimming makes a trailing newline in the version file irrelevant.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII).trim();
    }
}
