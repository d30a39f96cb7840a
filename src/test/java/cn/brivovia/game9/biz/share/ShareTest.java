package cn.brivovia.game9.biz.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.GridView;

import cn.brivovia.game9.R;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.base.browser.BrowserTab;
import cn.brivovia.game9.biz.home.ActivityLauncher;
import cn.brivovia.game9.biz.share2.ShareParameter;
import cn.brivovia.game9.biz.share3.SmsShare;
import cn.brivovia.game9.biz.util.NavigationUtil;
import cn.brivovia.game9.module.flex.FlexConfig;
import cn.brivovia.game9.standin.ApiServer;
import cn.brivovia.game9.standin.Requests;
import cn.brivovia.game9.standin.Screens;

import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Sharing a game from its page: the page's share() call opens the dialog of the channels
 * the server's config names, and each channel hands the message to its app or SDK stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private BrivoViaClientApplication app;
    private BrowserTab tab;
    private Screens screens;

    @Before
    public void setUp() throws Exception {
        Screens.reset();
        ApiServer.start();
        // Registering these packages with the shadow package manager makes the apps present to the
        // code, so the channels that need them can be offered.
        for (String pkg : new String[] { "com.tencent.mm", "com.sina.weibo", "com.tencent.mobileqq", "com.qzone" }) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        app = Screens.startApp();
        screens = new Screens(app);
        Requests.await("the share config", () -> FlexConfig.getString2("native_share_config") != null);
        ActivityLauncher.launchSubActivityWithExtra(app, 1007, "url",
                NavigationUtil.getHtmlRootUrl(app) + "/game/info.html?gameId=1001");
        tab = screens.openStartedPage();
    }

    @After
    public void tearDown() {
        screens.closeAll();
        ApiServer.stop();
    }

    @Test
    public void theDialogListsTheConfiguredChannelsAndEachHandsTheMessageOn() throws Exception {
        ShareDialog dialog = openDialog();
        GridView grid = (GridView) dialog.findViewById(R.id.share_gridView);
        List<String> channels = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            channels.add(((ShareItem) grid.getAdapter().getItem(i)).url);
        }
        // The set and order come from the server's config, with sms and more at the end, as
        // channelChoice also shows.
        assertEquals("[wechat_timeline, wechat, sina, qzone, qq, sms, more]", channels.toString());

        pick(dialog, "wechat");
        Requests.await("the WeChat message", () -> WXAPIFactory.lastSent != null);
        // c is 0 for the plain WeChat message and 1 for the timeline; it is the only field checked
        // here that tells the two channels apart.
        assertEquals(0, WXAPIFactory.lastSent.c);
        assertEquals("星海远征", WXAPIFactory.lastSent.b.title);
        String shortUrl = ((WXWebpageObject) WXAPIFactory.lastSent.b.mediaObject).webpageUrl;
        assertEquals(ApiServer.BASE + "/s/0", shortUrl);
        assertNotNull(WXAPIFactory.lastSent.b.thumbData);

        // Cleared so the await below waits for the timeline message rather than seeing the earlier
        // one.
        WXAPIFactory.lastSent = null;
        pick(openDialog(), "wechat_timeline");
        Requests.await("the timeline message", () -> WXAPIFactory.lastSent != null);
        assertEquals(1, WXAPIFactory.lastSent.c);

        pick(openDialog(), "sina");
        Requests.await("the Weibo message", () -> WeiboShareSDK.lastSent != null);
        assertTrue(WeiboShareSDK.lastSent.multiMessage.textObject.text.contains(shortUrl));

        pick(openDialog(), "qzone");
        Intent qzone = awaitStarted();
        assertEquals("com.qzone.ui.operation.QZonePublishMoodActivity", qzone.getComponent().getClassName());
        assertTrue(qzone.getStringExtra(Intent.EXTRA_TEXT).startsWith("星海远征 ,太空舰队"));
        // the picture goes to the other app through the file provider, as a device requires
        assertEquals("content", ((android.net.Uri) qzone.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());

        pick(openDialog(), "qq");
        Intent qq = awaitStarted();
        assertEquals("com.tencent.mobileqq", qq.getPackage());
        // Text channels join title, content and link with " ,", as in "星海远征 ,太空舰队 ," followed by
        // the short link.
        assertEquals("星海远征 ,太空舰队 ," + shortUrl, qq.getStringExtra(Intent.EXTRA_TEXT));

        pick(openDialog(), "sms");
        Intent sms = awaitStarted();
        assertEquals(Intent.ACTION_SEND, sms.getAction());
        assertEquals("星海远征 ,太空舰队 ," + shortUrl, sms.getStringExtra(Intent.EXTRA_TEXT));

        pick(openDialog(), "more");
        Intent more = awaitStarted();
        // The more channel wraps the ACTION_SEND intent in a chooser, and the text sits in the
        // wrapped intent.
        assertEquals(Intent.ACTION_CHOOSER, more.getAction());
        Intent send = more.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("星海远征 ,太空舰队 ," + shortUrl, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void channelChoice() throws Exception {
        // a platform of the configured list goes straight to that channel
        share("qq");
        // qq is in the configured list, so the share goes straight to QQ and no ShareDialog is
        // shown.
        assertEquals("com.tencent.mobileqq", awaitStarted().getPackage());
        assertFalse(ShadowDialog.getLatestDialog() instanceof ShareDialog);
        // any other platform gets the dialog; the list is matched ignoring case, unknown keys dropped
        useConfig("{\"list\":[\"QQ\",\"foo\",\"Sina\",\"qq\"]}");
        share("sms");
        GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.share_gridView);
        List<String> channels = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            channels.add(((ShareItem) grid.getAdapter().getItem(i)).url);
        }
        // From the list QQ, foo, Sina, qq: keys match ignoring case, foo is dropped, the duplicate
        // qq stays, and sms and more are appended.
        assertEquals("[qq, sina, qq, sms, more]", channels.toString());
        ShadowDialog.getLatestDialog().dismiss();
        // without a channel list the text goes to the system share at once
        useConfig("{\"list\":[]}");
        share("qq");
        Intent chooser = awaitStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // With an empty list the link goes out as the game URL given, not shortened.
        assertEquals("星海远征 ,太空舰队 ," + ApiServer.BASE + "/game/1001",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void smsTextLimit() {
        String url = "http://127.0.0.1/s/1";
        // fits: title, content and link joined
        assertEquals("t ,c ," + url, SmsShare.resolveShareUrls(params("t", "c", url)));
        // too long: the content is cut first, to 70 characters in all
        String text = SmsShare.resolveShareUrls(params("星海远征", repeat('内', 80), url));
        // With the 20-character link, the title and the two " ," joins take 28 characters, so the
        // 80 content characters are cut to 42, giving 70 in all.
        assertEquals(70, text.length());
        assertTrue(text.startsWith("星海远征 ,内") && text.endsWith(" ," + url));
        // content gone and still too long: the title is cut too, the link stays whole
        text = SmsShare.resolveShareUrls(params(repeat('标', 80), "c", url));
        // Eighty title characters plus the link exceed 70 even with the content gone, so the title
        // is cut as well.
        assertEquals(70, text.length());
        assertTrue(text.endsWith(" ," + url));
    }

    private static ShareParameter params(String title, String content, String url) {
        ShareParameter p = new ShareParameter();
        p.putParam("title", title);
        p.putParam("content", content);
        p.putParam("shareUrl", url);
        return p;
    }

    private static String repeat(char c, int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(c);
        }
        return sb.toString();
    }

    /** A new share config arrives from the server (the flex change) and the app starts afresh. */
    private void useConfig(String config) throws Exception {
        // Replaces the value FlexConfig.getString2 returns for the share config key.
        FlexConfig.load(new JSONObject().put("native_share_config", config));
        // Drops ShareParameter's static config field, so the next share reads the new value
        // instead of a cached one.
        Requests.clear(ShareParameter.class, "config");
    }

    private void share(String platform) throws Exception {
        JSONObject info = new JSONObject().put("title", "星海远征").put("content", "太空舰队")
                .put("shareUrl", ApiServer.BASE + "/game/1001").put("platform", platform);
        // Unlike openDialog, this sends no iconUrl; the platform field decides the path.
        Screens.call(tab, "share", new JSONObject().put("shareInfo", info));
    }

    /** What the page's script does: share() through the bridge; returns the dialog it opened. */
    private ShareDialog openDialog() throws Exception {
        JSONObject info = new JSONObject().put("title", "星海远征").put("content", "太空舰队")
                .put("shareUrl", ApiServer.BASE + "/game/1001").put("iconUrl", ApiServer.BASE + "/files/icon_1001.png");
        Screens.call(tab, "share", new JSONObject().put("shareInfo", info));
        // The call does not return the dialog, so it is taken as the latest dialog the shadow
        // recorded.
        ShareDialog dialog = (ShareDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private void pick(ShareDialog dialog, String channel) {
        GridView grid = (GridView) dialog.findViewById(R.id.share_gridView);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (channel.equals(((ShareItem) grid.getAdapter().getItem(i)).url)) {
                // The click goes through performItemClick with a newly made row view, and choosing
                // a channel must close the dialog.
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, 0);
                assertFalse(dialog.isShowing());
                return;
            }
        }
        // Reached only when no item in the grid has that channel key.
        throw new AssertionError("no channel " + channel);
    }

    private Intent awaitStarted() throws Exception {
        // Peeking waits without consuming; getNextStartedActivity then takes the intent, so the
        // next call sees the one after it.
        Requests.await("the app's intent", () -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }
}
