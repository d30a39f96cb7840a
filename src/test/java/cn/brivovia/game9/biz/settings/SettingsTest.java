package cn.brivovia.game9.biz.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ToggleButton;

import cn.brivovia.game9.R;
import cn.brivovia.game9.activity.SubActivity;
import cn.brivovia.game9.biz.popupmenu.MenuItemType;
import cn.brivovia.game9.biz.util.GameUtil;
import cn.brivovia.game9.module.message.EventType;
import cn.brivovia.game9.module.message.MessageListener;
import cn.brivovia.game9.standin.ApiServer;
import cn.brivovia.game9.standin.MainHost;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Settings (pages 1009, 1060, 1061): each switch stored in prefs, and the version check; the space
 * manager (1025) opened from there.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private MainHost host;
    /** type and payload of each event kept (the bus recycles its messages and holds listeners weakly). */
    private final List<Object[]> events = new CopyOnWriteArrayList<Object[]>();
    private final MessageListener keep = m -> events.add(new Object[] {m.type, m.payload});

    @Before
    public void setUp() throws Exception {
        host = new MainHost();
        host.app.getEventCenter().addListener(EventType.SETTING_CONFIG_NOTIFICATIONS_RECEIVE, keep);
        host.app.getEventCenter().addListener(EventType.TOGGLE_SETTING_WEBVIEW_NO_IMAGE_MODE, keep);
        host.app.getEventCenter().addListener(EventType.SETTINGS_CHANGED, keep);
        host.app.getEventCenter().addListener(EventType.HAS_NEW_VERSION, keep);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** The settings page as the "more" menu opens it. */
    private SubActivity openSettings() throws Exception {
        host.openMain();
        View page = host.mainPage().getView();
        page.findViewById(R.id.floating_search_bar).findViewById(R.id.btnMore).performClick();
        PopupWindow menu = shadowOf(host.app).getLatestPopupWindow();
        assertNotNull(menu);
        ViewGroup items = (ViewGroup) menu.getContentView();
        items.findViewWithTag(MenuItemType.SETTING).performClick();
        Intent intent = host.nextStarted();
        assertEquals(1009, intent.getIntExtra("type", 0));
        return host.openSub(intent);
    }

    private ToggleButton toggle(SubActivity activity, int id) {
        return (ToggleButton) MainHost.topPage(activity).getView().findViewById(id);
    }

    private Object lastPayload(EventType type) {
        Object payload = null;
        for (Object[] event : events) {
            if (event[0] == type) {
                payload = event[1];
            }
        }
        return payload;
    }

    @Test
    public void switchesAreStoredAndTheVersionCheckAsksTheServer() throws Exception {
        SubActivity settings = openSettings();
        SharedPreferences prefs = host.app.getPrefs();
        ToggleButton autoCheck = toggle(settings, R.id.cbAutoCheckNewVersion);
        MainHost.tap(autoCheck);
        assertFalse(prefs.getBoolean("auto_check_new_version", true));

        MainHost.topPage(settings).getView().findViewById(R.id.btnCheckNewVersion).performClick();
        host.await("the version answer", () -> lastPayload(EventType.HAS_NEW_VERSION) != null);
        // the server's answer (to this check, or to the start's kept for its cache time)
        assertTrue(ApiServer.hits("/upgrade.html") > 0);
        assertEquals(Boolean.TRUE, lastPayload(EventType.HAS_NEW_VERSION));
        assertTrue(prefs.getBoolean("pref_has_new_version", false));

        MainHost.topPage(settings).getView().findViewById(R.id.btnCommonSettings).performClick();
        SubActivity common = host.openSub();
        assertEquals(1060, common.getIntent().getIntExtra("type", 0));
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, common.getIntent().getFlags());
        MainHost.tap(toggle(common, R.id.receiveNotification));
        MainHost.tap(toggle(common, R.id.cbNoImages));
        assertFalse(prefs.getBoolean("pref_receive_notifications", true));
        assertTrue(prefs.getBoolean("pref_no_images", false));
        // the pump may hand on events of one priority in any order
        host.await("the setting events", () -> lastPayload(EventType.SETTINGS_CHANGED) != null
                && lastPayload(EventType.TOGGLE_SETTING_WEBVIEW_NO_IMAGE_MODE) != null
                && events.stream().anyMatch(e -> e[0] == EventType.SETTING_CONFIG_NOTIFICATIONS_RECEIVE));
        assertEquals(Boolean.TRUE, lastPayload(EventType.TOGGLE_SETTING_WEBVIEW_NO_IMAGE_MODE));
        assertEquals("{\"image_disabled\":true}", lastPayload(EventType.SETTINGS_CHANGED));

        MainHost.topPage(settings).getView().findViewById(R.id.btnDownloadSettings).performClick();
        SubActivity download = host.openSub();
        assertEquals(1061, download.getIntent().getIntExtra("type", 0));
        MainHost.tap(toggle(download, R.id.cbAutoInstall));
        MainHost.tap(toggle(download, R.id.cbAutoDeletePkg));
        MainHost.tap(toggle(download, R.id.cbUninstallAutoDeletePkg));
        assertFalse(prefs.getBoolean("auto_install", true));
        assertFalse(prefs.getBoolean("auto_delete_pkg", true));
        assertFalse(prefs.getBoolean("pref_uninstall_auto_delete_pkg", true));

        // a page opened again reads the stored values back
        MainHost.topPage(settings).getView().findViewById(R.id.btnDownloadSettings).performClick();
        SubActivity again = host.openSub();
        assertFalse(toggle(again, R.id.cbAutoInstall).isChecked());
        assertFalse(toggle(again, R.id.cbAutoDeletePkg).isChecked());
        assertFalse(toggle(again, R.id.cbUninstallAutoDeletePkg).isChecked());
    }

    @Test
    public void defaultsSilentInstallNeedsRootAndClearCacheForgetsSearchesAndDeletesImages() throws Exception {
        SubActivity settings = openSettings();
        assertTrue(toggle(settings, R.id.cbAutoCheckNewVersion).isChecked());
        host.await("the about data", () -> host.app.getPrefs().getString("prefs_key_about_data_list", null) != null);

        MainHost.topPage(settings).getView().findViewById(R.id.btnDownloadSettings).performClick();
        SubActivity download = host.openSub();
        assertFalse(toggle(download, R.id.cbSilentInstall).isChecked());
        assertTrue(toggle(download, R.id.cbAutoInstall).isChecked());
        assertTrue(toggle(download, R.id.cbAutoDeletePkg).isChecked());
        assertTrue(toggle(download, R.id.cbUninstallAutoDeletePkg).isChecked());
        ToggleButton silent = toggle(download, R.id.cbSilentInstall);
        MainHost.tap(silent);
        // su answers as root on a rooted device only; the switch and the stored value then agree
        host.await("the root check", () -> host.app.getPrefs().getBoolean("silent_install", false)
                || host.toasts.contains("手机未获得root权限"));
        host.idle();
        assertEquals(host.app.getPrefs().getBoolean("silent_install", false), silent.isChecked());

        MainHost.topPage(settings).getView().findViewById(R.id.btnCommonSettings).performClick();
        SubActivity common = host.openSub();
        assertTrue(toggle(common, R.id.receiveNotification).isChecked());
        assertFalse(toggle(common, R.id.cbNoImages).isChecked());

        host.app.getPrefs().edit().putString("search_history", "a`b").commit();
        File image = new File(GameUtil.getWebImageDir(host.app), "a.png");
        Files.write(image.toPath(), new byte[2048]);
        View clear = MainHost.topPage(common).getView().findViewById(R.id.btnClearCache);
        clear.performClick();
        assertFalse(clear.isEnabled());
        host.await("the cache cleared", clear::isEnabled);
        assertFalse(host.app.getPrefs().contains("search_history"));
        assertFalse(image.exists());
        host.await("the freed size", () -> host.toasts.stream().anyMatch(t -> t.startsWith("清除缓存完成,释放了")));

        MainHost.topPage(common).getView().findViewById(R.id.btnShortCut).performClick();
        Intent shortcut = shadowOf(host.app).getBroadcastIntents().stream()
                .filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).findFirst().orElse(null);
        assertNotNull(shortcut);
        Intent launch = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertTrue(launch.getBooleanExtra("launchmygamespage", false));
        host.await("the toast", () -> host.toasts.contains("我的游戏快捷方式已创建"));
    }

    @Test
    public void theSpaceManagerListsTwoGamesDataPacketsAndDeletesOne() throws Exception {
        File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb");
        File tombquest = new File(obb, "cn.example.tombquest");
        assertTrue(new File(obb, "cn.example.speedgod").mkdirs() && tombquest.mkdirs());
        SubActivity settings = openSettings();
        MainHost.topPage(settings).getView().findViewById(R.id.btnPacketManagerSettings).performClick();
        SubActivity space = host.openSub();
        assertEquals(1025, space.getIntent().getIntExtra("type", 0));
        ListView list = (ListView) space.findViewById(R.id.lvDataPacket);
        host.await("the packets", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        // the data packet tab scans again and lists them anew
        ListAdapter scanned = list.getAdapter();
        ArrayList<View> tab = new ArrayList<View>();
        space.getWindow().getDecorView().findViewsWithText(tab, host.app.getString(R.string.sliding_menu_data_packet_manager),
                View.FIND_VIEWS_WITH_TEXT);
        MainHost.tap(tab.get(0));
        host.await("the packets listed", () -> list.getAdapter() != scanned && list.getAdapter().getCount() == 2);
        List<String> games = new ArrayList<String>();
        for (int i = 0; i < 2; i++) {
            games.addAll(MainHost.texts(list.getAdapter().getView(i, null, list)));
        }
        assertTrue(games.toString(), games.contains("游戏 : 极速车神") && games.contains("游戏 : 古墓探秘"));

        int row = games.indexOf("游戏 : 古墓探秘") < games.indexOf("游戏 : 极速车神") ? 0 : 1;
        list.getAdapter().getView(row, null, list).findViewById(R.id.btnItemDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.messageBoxBtn2).performClick();
        host.await("the deletion", () -> list.getAdapter().getCount() == 1);
        assertFalse(tombquest.exists());
        assertTrue(MainHost.texts(list.getAdapter().getView(0, null, list)).contains("游戏 : 极速车神"));
    }
}
