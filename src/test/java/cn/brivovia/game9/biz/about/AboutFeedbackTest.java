/*
 * Opens the settings page through ActivityLauncher and drives its about and feedback buttons with
 * performClick, following each started activity through Screens. The about test waits until the
 * about list is cached in the app's preferences before opening the about page, then checks the
 * version line and the list entries. The feedback tests fill the content and email fields and
 * count requests to the report path on ApiServer to tell whether a report went out.
 * Screens.closeAll and ApiServer.stop run after each test.
 */
package cn.brivovia.game9.biz.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import cn.brivovia.game9.R;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.fragment.DialogManager;
import cn.brivovia.game9.biz.home.ActivityLauncher;
import cn.brivovia.game9.biz.util.PackageUtil;
import cn.brivovia.game9.standin.ApiServer;
import cn.brivovia.game9.standin.Requests;
import cn.brivovia.game9.standin.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * About and feedback as the settings page opens them: the about list of request 11002, and the
 * report (1901) the feedback page sends.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutFeedbackTest {
    /**
     * The path the feedback report is posted to; ApiServer.hits counts requests to it.
     */
    private static final String REPORT = "/tpl/android/tclient/evolution/other/report.html";
    private BrivoViaClientApplication app;
    private Screens screens;
    private Activity settings;

    @Before
    public void setUp() throws Exception {
        Screens.reset();
        ApiServer.start();
        app = Screens.startApp();
        screens = new Screens(app);
        ActivityLauncher.launchSubActivity(app, DialogManager.PAGE_SETTINGS);
        settings = screens.openStarted();
    }

    @After
    public void tearDown() {
        screens.closeAll();
        ApiServer.stop();
    }

    @Test
    public void aboutShowsTheVersionAndTheServersListAndFeedbackSendsAReport() throws Exception {
        // The list arrives by request after startup, and the about page reads it from this
        // preference, so opening it earlier could show no entries.
        Requests.await("the about list", () -> app.getPrefs().getString("prefs_key_about_data_list", null) != null);
        settings.findViewById(R.id.btnAbout).performClick();
        Activity about = screens.openStarted();
        String version = ((TextView) about.findViewById(R.id.notification_text)).getText().toString();
        // The version line joins the package version name with the build string resource.
        assertEquals("v" + PackageUtil.getVersionName(app) + " Build " + app.getString(R.string.build), version);
        ListView list = (ListView) about.findViewById(R.id.about_listview);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("客服电话", ((AboutItem) list.getAdapter().getItem(0)).name);

        settings.findViewById(R.id.btnFeedback).performClick();
        Activity feedback = screens.openStarted();
        // Submit stays disabled until the fields are filled, and typing enables it without any
        // other step.
        assertFalse(feedback.findViewById(R.id.btnFeedBackSubmit).isEnabled());
        ((TextView) feedback.findViewById(R.id.et_feedback_content)).setText("下载太慢");
        ((TextView) feedback.findViewById(R.id.et_feedback_email)).setText("me@example.com");
        assertTrue(feedback.findViewById(R.id.btnFeedBackSubmit).isEnabled());
        feedback.findViewById(R.id.btnFeedBackSubmit).performClick();
        screens.awaitToast("反馈提交成功");
        assertEquals(1, ApiServer.hits(REPORT));
        // A sent report also closes the feedback page.
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void feedbackChecks() throws Exception {
        settings.findViewById(R.id.btnFeedback).performClick();
        Activity feedback = screens.openStarted();
        TextView content = (TextView) feedback.findViewById(R.id.et_feedback_content);
        TextView email = (TextView) feedback.findViewById(R.id.et_feedback_email);
        StringBuilder tooLong = new StringBuilder();
        // 513 characters, one over the limit the toast names, so the length check rejects it
        // before any request.
        for (int i = 0; i < 513; i++) {
            tooLong.append('慢');
        }
        content.setText(tooLong);
        feedback.findViewById(R.id.btnFeedBackSubmit).performClick();
        screens.awaitToast("最多可以输入512字");
        content.setText("下载太慢");
        email.setText("not-an-email");
        feedback.findViewById(R.id.btnFeedBackSubmit).performClick();
        screens.awaitToast("输入的Email格式不正确");
        // Neither rejected attempt reached the server.
        assertEquals(0, ApiServer.hits(REPORT));
        // the email is optional
        email.setText("");
        // An empty email passes the format check, and the report is sent.
        feedback.findViewById(R.id.btnFeedBackSubmit).performClick();
        screens.awaitToast("反馈提交成功");
        assertEquals(1, ApiServer.hits(REPORT));
    }
}
