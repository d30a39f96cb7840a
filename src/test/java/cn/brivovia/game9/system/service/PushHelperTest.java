package cn.brivovia.game9.system.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import cn.brivovia.game9.activity.AssistantActivity;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.assistant.AssistantManager;
import cn.brivovia.game9.biz.packagestate.InstalledGameManager;
import cn.brivovia.game9.biz.traffic.TrafficMonitor;
import cn.brivovia.game9.biz.util.GameUtil;
import cn.brivovia.game9.model.db.NetworkMonitorAppDao;
import cn.brivovia.game9.model.db.ServiceLocator;
import cn.brivovia.game9.model.pojo.InstalledGameInfo;
import cn.brivovia.game9.model.pojo.NetworkMonitorApp;
import cn.brivovia.game9.standin.Foreground;
import cn.brivovia.game9.standin.Requests;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * The push service's foreground watcher with the listeners the back process registers: the
 * floating assistant over a launched game, and the game's traffic session written when it leaves.
 */
@RunWith(RobolectricTestRunner.class)
public class PushHelperTest {
    private static final String GAME = "cn.example.blockgarden";
    private static final String LAUNCHER = "com.example.launcher";

    private BrivoViaClientApplication app;
    private ServiceController<NotificationsPushService> controller;

    @Before
    public void setUp() throws Exception {
        Requests.reset();
        app = BrivoViaClientApplication.getInstance();
        Foreground.install(GAME, 10123);
        Foreground.install(LAUNCHER, 10124);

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
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
    }

    @Test
    public void aLaunchedGameGetsTheAssistantAndItsTrafficIsRecordedWhenItLeaves() throws Exception {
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

        Foreground.inFront(LAUNCHER);
        assertNull(Foreground.floatingButton());
        NetworkMonitorApp session = null;
        for (Object row : ServiceLocator.get(NetworkMonitorAppDao.class).queryAll()) {
            if (GAME.equals(((NetworkMonitorApp) row).pkgName)) {
                session = (NetworkMonitorApp) row;
            }
        }
        assertNotNull(session);
        assertTrue(session.endTime >= session.startTime);
        assertEquals(session.endTime, GameUtil.getPlayGameSortInfo().getJSONObject(GAME).getLong("lastPlayTime"));
        // My games shows the session's traffic this way
        assertEquals("0 K", TrafficMonitor.formatTraffic(session.wifi + session.gprs).toString());
        assertEquals(String.format("%.1f", 1.5) + " M", TrafficMonitor.formatTraffic(1536).toString());
    }

    private static void set(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
