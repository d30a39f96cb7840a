/*
 * Robolectric tests that move apps in and out of the front through Foreground, then check what the
 * listeners registered with NotificationsPushService leave behind. The checks are the assistant's
 * floating button and the activity it opens, a NetworkMonitorApp row with the game's lastPlayTime,
 * and the per-network figures My games shows. setUp resets Requests and hands both packages with
 * their uids to Foreground.install. Each test puts its running service in controller, which
 * tearDown destroys. The first test seeds InstalledGameManager by reflection and starts the
 * assistant and traffic monitor itself; the second starts the watcher through Foreground and waits
 * on a Downloads host before feeding any traffic.
 */
package cn.brivovia.game9.system.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import cn.brivovia.game9.R;
import cn.brivovia.game9.activity.AssistantActivity;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.assistant.AssistantManager;
import cn.brivovia.game9.biz.download2.MyGamesFragment;
import cn.brivovia.game9.biz.fragment.DialogManager;
import cn.brivovia.game9.biz.home.ActivityLauncher;
import cn.brivovia.game9.biz.packagestate.InstalledGameManager;
import cn.brivovia.game9.biz.traffic.AppLaunchObserver;
import cn.brivovia.game9.biz.traffic.TrafficMonitor;
import cn.brivovia.game9.biz.util.GameUtil;
import cn.brivovia.game9.model.db.NetworkMonitorAppDao;
import cn.brivovia.game9.model.db.ServiceLocator;
import cn.brivovia.game9.model.pojo.InstalledGameInfo;
import cn.brivovia.game9.model.pojo.NetworkMonitorApp;
import cn.brivovia.game9.module.message.EventType;
import cn.brivovia.game9.module.message.MessageListener;
import cn.brivovia.game9.standin.ApiServer;
import cn.brivovia.game9.standin.Downloads;
import cn.brivovia.game9.standin.Foreground;
import cn.brivovia.game9.standin.Requests;
import cn.brivovia.game9.standin.UidTraffic;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * The push service's foreground watcher with the listeners the back process registers: the
 * floating assistant over a launched game, and the game's traffic session written when it leaves,
 * its traffic charged to the network it went over.
 */
@RunWith(RobolectricTestRunner.class)
public class PushHelperTest {
    private static final String GAME = "cn.example.blockgarden";
    private static final String LAUNCHER = "com.example.launcher";
    /**
     * The same uid goes to Foreground.install and to every UidTraffic.receive call, so changing it
     * in one place alone would separate the game's traffic from its package.
     */
    private static final int GAME_UID = 10123;

    private BrivoViaClientApplication app;
    /**
     * Stays null until a test starts the service; tearDown destroys it only when set, so a test
     * that fails before that point has nothing to destroy.
     */
    private ServiceController<NotificationsPushService> controller;
    /**
     * Written by changeListener and read by the await condition; a copy-on-write list lets these
     * run on different threads without locking.
     */
    private final List<Object> networkChanges = new CopyOnWriteArrayList<Object>();
    // the event bus holds its listeners weakly
    private final MessageListener changeListener = m -> networkChanges.add(m.payload);

    @Before
    public void setUp() throws Exception {
        Requests.reset();
        app = BrivoViaClientApplication.getInstance();
        Foreground.install(GAME, GAME_UID);
        // The launcher gets its own uid, one above the game's; bringing it to front is what ends
        // the game's session in both tests.
        Foreground.install(LAUNCHER, 10124);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
        // ApiServer.stop() returns at once when no server was started, because it checks for null,
        // so the first test, which starts none, can share this teardown.
        ApiServer.stop();
    }

    @Test
    public void aLaunchedGameGetsTheAssistantAndItsTrafficIsRecordedWhenItLeaves() throws Exception {
        // the games the client knows (what the back process answers)
        InstalledGameInfo game = new InstalledGameInfo();
        game.packageName = GAME;
        game.gameName = "方块花园";
        game.gameId = 1003;
        Map<String, InstalledGameInfo> games = new HashMap<String, InstalledGameInfo>();
        games.put(GAME, game);
        InstalledGameManager installed = app.getDownloadManager();
        set(installed, "cachedInstalledMap", games);
        set(installed, "needsReload", false);

        // Both are started before the service is created, so they are in place when the service
        // sees the first foreground change.
        new AssistantManager().start();
        new TrafficMonitor().startMonitor();
        controller = Robolectric.buildService(NotificationsPushService.class).create();

        Foreground.inFront(GAME);
        View button = Foreground.floatingButton();
        assertNotNull(button);
        button.performClick();
        Intent assistant = shadowOf(app).getNextStartedActivity();
        assertEquals(AssistantActivity.class.getName(), assistant.getComponent().getClassName());
        assertEquals(GAME, assistant.getStringExtra("pkgName"));

        // Moving the launcher to front is the single step that removes the button and writes the
        // game's session row.
        Foreground.inFront(LAUNCHER);
        assertNull(Foreground.floatingButton());
        NetworkMonitorApp session = null;
        // If several rows carry the game's package, the loop keeps the last one it meets.
        for (Object row : ServiceLocator.get(NetworkMonitorAppDao.class).queryAll()) {
            if (GAME.equals(((NetworkMonitorApp) row).pkgName)) {
                session = (NetworkMonitorApp) row;
            }
        }
        assertNotNull(session);
        // Equality is allowed because start and end can fall in the same millisecond.
        assertTrue(session.endTime >= session.startTime);
        // The play-sort record must hold exactly the session's end time, not a later clock
        // reading.
        assertEquals(session.endTime, GameUtil.getPlayGameSortInfo().getJSONObject(GAME).getLong("lastPlayTime"));
        // My games shows the session's traffic this way
        assertEquals("0 K", TrafficMonitor.formatTraffic(session.wifi + session.gprs).toString());
        // formatTraffic takes kilobytes: 1536 / 1024 = 1.5, shown as "1.5 M"; String.format builds
        // the expected text so the decimal separator follows the default locale as the real call
        // does.
        assertEquals(String.format("%.1f", 1.5) + " M", TrafficMonitor.formatTraffic(1536).toString());
    }

    /**
     * From the app's start: 400 KB over Wi-Fi, a switch to the mobile network, 250 KB more; My games
     * shows each part under its network.
     */
    @Test
    @Config(shadows = UidTraffic.class)
    public void trafficAfterASwitchFromWifiToMobileLandsInTheMobileBucket() throws Exception {
        Downloads host = Downloads.start();
        // The controller comes from startWatcher, so tearDown destroys this service too.
        controller = Foreground.startWatcher();
        // The list object is read once; the await condition below looks into it again on each
        // check.
        List<?> launchListeners = ReflectionHelpers.getStaticField(PushHelper.class, "listeners");
        // Both must hold before any traffic is fed, since the figures asserted at the end depend
        // on the monitor seeing the game come to front.
        host.await("the traffic monitor and the installed game", () -> app.getDownloadManager().isDownloadedGame(GAME)
                && launchListeners.stream().anyMatch(l -> l instanceof AppLaunchObserver));
        // These 100 KB arrive before the game is in front and must not be counted: the Wi-Fi
        // figure is 400 K, not 500 K.
        UidTraffic.receive(GAME_UID, 100 * 1024);
        Foreground.inFront(GAME);
        UidTraffic.receive(GAME_UID, 400 * 1024);
        // Added just before the switch, so the first payload this listener receives comes from
        // this switch.
        app.getEventCenter().addListener(EventType.NETWORK_STATE_CHANGED, changeListener);
        host.network(false);
        // this listener comes after the traffic monitor's: once it has the change, so has the monitor
        host.await("the network change", () -> !networkChanges.isEmpty());
        // Received after the switch, so these 250 KB show under the mobile figure as "250 K".
        UidTraffic.receive(GAME_UID, 250 * 1024);
        // Leaving the game closes its session, which is what My games reads below.
        Foreground.inFront(LAUNCHER);

        ActivityLauncher.launchSubActivity(app, DialogManager.PAGE_MY_GAMES);
        MyGamesFragment myGames = Downloads.fragment(host.openStarted(), MyGamesFragment.class);
        ListView list = (ListView) myGames.getView().findViewById(R.id.lvDownloaded);
        // The adapter must hold exactly one row beyond the headers, the game's, before its view is
        // built.
        host.await("the game", () -> list.getAdapter() != null && list.getAdapter().getCount() == list.getHeaderViewsCount() + 1);
        // Position getHeaderViewsCount() is the first row after the headers, the game's.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        // 400 * 1024 bytes shows as "400 K": the figure is in kilobytes.
        assertEquals("400 K", ((TextView) row.findViewById(R.id.tvNetWorkMonitorWifi)).getText().toString());
        assertEquals("250 K", ((TextView) row.findViewById(R.id.tvNetWorkMonitorGprs)).getText().toString());
    }

    private static void set(Object target, String name, Object value) throws Exception {
        // getDeclaredField looks only at the target's own runtime class, so a field declared in a
        // superclass throws NoSuchFieldException.
        Field field = target.getClass().getDeclaredField(name);
        // Needed because the fields written here are private.
        field.setAccessible(true);
        field.set(target, value);
    }
}
