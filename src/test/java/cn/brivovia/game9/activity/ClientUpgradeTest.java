/*
 * Tests the client upgrade against ApiServer without running MainActivity's lifecycle. Each test
 * uses a created-only MainActivity registered by hand for SHOW_UPGRADE_MESSAGE_BOX, calls
 * checkNewVersion, and then waits through Requests.await for the dialog the offer produces. The
 * first test follows an accepted offer through UpgradeService to the installer intent. The second
 * walks the preferences that gate the automatic check. Both read the shadow application's queues
 * of started services and activities, which upgradeChecksSent and the installer loop consume as
 * they read.
 */
package cn.brivovia.game9.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import cn.brivovia.game9.R;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.util.GameUtil;
import cn.brivovia.game9.lib.datadroid.service.RequestService;
import cn.brivovia.game9.lib.datadroid.requestmanager.Request;
import cn.brivovia.game9.module.message.EventType;
import cn.brivovia.game9.standin.ApiServer;
import cn.brivovia.game9.standin.Requests;
import cn.brivovia.game9.system.service.UpgradeService;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The client upgrade: MainActivity's check (request 1501 to the stand-in), the dialog it shows for
 * the offer, UpgradeService's download and the installer, and the week of quiet after a rejection.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientUpgradeTest {
    /**
     * One day in milliseconds (24 × 60 × 60 × 1000), used to put the rejection stamp 6 or 8 days
     * in the past.
     */
    private static final long DAY = 86400000L;

    private BrivoViaClientApplication app;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Requests is reset before anything in this test can start a service or a request.
        Requests.reset();
        ApiServer.start();
        app = BrivoViaClientApplication.getInstance();
        // the main screen as far as the upgrade uses it: its application and its offer listener
        main = Robolectric.buildActivity(MainActivity.class).get();
        // buildActivity without create leaves onCreate unrun, so the application field is assigned
        // here instead of by the activity's own setup.
        main.application = app;
        // Without this registration the event the check posts would reach no listener, and no
        // dialog would follow.
        app.getEventCenter().addListener(EventType.SHOW_UPGRADE_MESSAGE_BOX, main);
    }

    @After
    public void tearDown() {
        ApiServer.stop();
    }

    @Test
    public void aNewerVersionIsOfferedAndAcceptingDownloadsItAndStartsTheInstaller() throws Exception {
        // true asks for a check on demand; the automatic path passes false and is gated by
        // preferences, as the second test shows.
        main.checkNewVersion(true);
        Dialog dialog = offer();
        // The offer's second message line must name the version ApiServer offers, 9.0.0.
        assertTrue(((TextView) dialog.findViewById(R.id.tvMsg2)).getText().toString().contains("9.0.0"));
        // messageBoxBtn2 accepts the offer: the dialog must close and an UpgradeService start must
        // be recorded.
        dialog.findViewById(R.id.messageBoxBtn2).performClick();
        assertFalse(dialog.isShowing());

        // The start is only recorded, not run, so the service is built below from this same intent
        // and its extras.
        Intent start = Requests.takeStarted(UpgradeService.class);
        assertNotNull(start);
        assertEquals(ApiServer.BASE + "/files/client.apk", start.getStringExtra("appUrl"));
        // create and then startCommand with flags 0 and startId 1 run onStartCommand once, as for
        // a single start.
        ServiceController<UpgradeService> upgrade = Robolectric.buildService(UpgradeService.class, start).create()
                .startCommand(0, 1);
        // The download does not finish within startCommand; the service stopping itself marks its
        // end.
        Requests.await("the download", () -> shadowOf(upgrade.get()).isStoppedBySelf());

        File apk = new File(GameUtil.getUpgradeDir(app), "_upgrade.apk");
        // The file must hold all 32768 bytes that ApiServer serves, so a partial download fails
        // here.
        assertEquals(32768, apk.length());
        Intent installer;
        // Other activity starts can precede the installer, so the queue is drained until an
        // ACTION_VIEW appears; if the queue empties first, assertNotNull fails the test.
        do {
            installer = shadowOf(app).getNextStartedActivity();
            assertNotNull(installer);
        } while (!Intent.ACTION_VIEW.equals(installer.getAction()));
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The data path must be /apk followed by the canonical path of the downloaded file.
        assertEquals("/apk" + apk.getCanonicalPath(), installer.getData().getPath());
    }

    @Test
    public void upgradeWindowRules() throws Exception {
        SharedPreferences prefs = app.getPrefs();
        // the automatic check follows its setting
        prefs.edit().putBoolean("auto_check_new_version", false).commit();
        main.checkNewVersion(false);
        // upgradeChecksSent drains the started-service queue, so each count covers only the starts
        // since its previous call.
        assertEquals(0, upgradeChecksSent());
        prefs.edit().putBoolean("auto_check_new_version", true).commit();

        // not a system app and never rejected: the automatic check asks; closing the offer rejects it
        assertTrue(app.shouldPromptUpgrade());
        main.checkNewVersion(false);
        // messageBoxBtn1 closes the offer. Afterwards a new version must be recorded, no
        // UpgradeService started and the rejection time stamped.
        offer().findViewById(R.id.messageBoxBtn1).performClick();
        assertTrue(prefs.getBoolean("pref_has_new_version", false));
        assertNull(Requests.takeStarted(UpgradeService.class));
        long rejected = prefs.getLong("pref_last_reject_upgrade_timestamp", 0);
        // The stamp must lie within the last minute, that is, it must have been written during
        // this test.
        assertTrue(System.currentTimeMillis() - rejected < 60000);

        // no automatic check for a week
        assertFalse(app.shouldPromptUpgrade());
        main.checkNewVersion(false);
        assertEquals(0, upgradeChecksSent());
        // Six days back is still inside the week, so there is no prompt; eight days back is past
        // it.
        prefs.edit().putLong("pref_last_reject_upgrade_timestamp", System.currentTimeMillis() - 6 * DAY).commit();
        assertFalse(app.shouldPromptUpgrade());
        prefs.edit().putLong("pref_last_reject_upgrade_timestamp", System.currentTimeMillis() - 8 * DAY).commit();
        assertTrue(app.shouldPromptUpgrade());
        // Once the week is over, the automatic check sends exactly one 1501 request again.
        main.checkNewVersion(false);
        assertEquals(1, upgradeChecksSent());
    }

    /** Serves the check; the upgrade dialog MainActivity shows for the stand-in's offer. */
    private static Dialog offer() throws InterruptedException {
        // The latest dialog must also be showing, so a dialog dismissed earlier is not taken for
        // the new offer.
        Requests.await("the upgrade dialog",
                () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Upgrade requests (1501) started since the last call; the started services are used up. */
    private int upgradeChecksSent() {
        int count = 0;
        Intent intent;
        // The loop ends only when the queue returns null, so every started service of any kind is
        // consumed; starts with no Request, or with another type, are dropped without being
        // counted.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Request request = intent.getParcelableExtra(RequestService.EXTRA_REQUEST);
            if (request != null && request.getRequestType() == 1501) {
                count++;
            }
        }
        return count;
    }
}
