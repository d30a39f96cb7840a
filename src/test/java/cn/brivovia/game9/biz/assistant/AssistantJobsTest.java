/*
 * Checks the game assistant against three installed packages, two of which the download manager
 * counts as downloaded games while the notes app is not. setUp installs them through Foreground,
 * starts the Downloads host and the NotificationsPushService watcher, and waits until both games
 * are known. tearDown destroys the watcher and stops ApiServer. Foreground.inFront moves a package
 * to the front, and the tests read how the watcher responds: the floating button, the kept traffic
 * rows, and the strategy list on AssistantActivity.
 */
package cn.brivovia.game9.biz.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.ViewGroup;

import cn.brivovia.game9.R;
import cn.brivovia.game9.activity.AssistantActivity;
import cn.brivovia.game9.model.db.NetworkMonitorAppDao;
import cn.brivovia.game9.model.db.ServiceLocator;
import cn.brivovia.game9.model.pojo.NetworkMonitorApp;
import cn.brivovia.game9.standin.ApiServer;
import cn.brivovia.game9.standin.Downloads;
import cn.brivovia.game9.standin.Foreground;
import cn.brivovia.game9.standin.MainHost;
import cn.brivovia.game9.system.service.NotificationsPushService;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * The game assistant with two stand-in games (星海远征, 方块花园) and a notes app installed: the
 * floating assistant over the games, their strategies on the assistant screen, their traffic.
 */
@RunWith(RobolectricTestRunner.class)
public class AssistantJobsTest {
    private static final String STARSEA = "cn.example.starsea";
    private static final String BLOCKGARDEN = "cn.example.blockgarden";
    private static final String NOTES = "org.example.notes";

    private Downloads host;
    private ServiceController<NotificationsPushService> watcher;

    @Before
    public void setUp() throws Exception {
        Foreground.install(STARSEA, 10101);
        Foreground.install(BLOCKGARDEN, 10102);
        Foreground.install(NOTES, 10103);
        host = Downloads.start();
        watcher = Foreground.startWatcher();
        // Waits because the games are only counted as downloaded after start, and the assistant
        // treats a package as a game only once they are.
        host.await("the installed games", () -> host.app.getDownloadManager().isDownloadedGame(STARSEA)
                && host.app.getDownloadManager().isDownloadedGame(BLOCKGARDEN));
    }

    @After
    public void tearDown() {
        watcher.destroy();
        ApiServer.stop();
    }

    @Test
    public void theAssistantFloatsOverTheGamesOnly() throws Exception {
        // The button appears over each game and is gone over the notes app, so moving away from a
        // game removes it.
        Foreground.inFront(STARSEA);
        assertNotNull(Foreground.floatingButton());
        Foreground.inFront(NOTES);
        assertNull(Foreground.floatingButton());
        Foreground.inFront(BLOCKGARDEN);
        assertNotNull(Foreground.floatingButton());
    }

    @Test
    public void theAssistantShowsTheStrategiesOfTheGameInFront() throws Exception {
        // Both games get the same first strategy and a second that differs, so the list depends on
        // the game in front.
        assertEquals(Arrays.asList("新手入门", "角色扮演进阶"), strategies(STARSEA));
        assertEquals(Arrays.asList("新手入门", "休闲益智进阶"), strategies(BLOCKGARDEN));
    }

    @Test
    public void trafficIsKeptForTheGamesOnly() throws Exception {
        // The notes app comes to the front twice between the games, yet no row is kept for it.
        for (String pkg : new String[] {STARSEA, NOTES, BLOCKGARDEN, NOTES}) {
            Foreground.inFront(pkg);
        }
        Set<String> kept = new HashSet<String>();
        // Rows are gathered into a set, so repeated rows for one game don't matter, only which
        // packages appear.
        for (Object row : ServiceLocator.get(NetworkMonitorAppDao.class).queryAll()) {
            kept.add(((NetworkMonitorApp) row).pkgName);
        }
        assertEquals(new HashSet<String>(Arrays.asList(STARSEA, BLOCKGARDEN)), kept);
    }

    /** Brings the game to the front, taps the assistant over it and reads the strategies its screen lists. */
    private List<String> strategies(String pkg) throws Exception {
        Foreground.inFront(pkg);
        // The tap only records an AssistantActivity start, so the activity is built from that
        // intent to read its screen.
        Foreground.floatingButton().performClick();
        Intent intent = host.nextStartedActivity(AssistantActivity.class.getName());
        AssistantActivity assistant = Robolectric.buildActivity(AssistantActivity.class, intent).setup().get();
        ViewGroup list = (ViewGroup) assistant.findViewById(R.id.otherView);
        // The list fills after setup, so the test waits for a first child and returns only the
        // first two texts.
        host.await("the strategies", () -> list.getChildCount() > 0);
        return MainHost.texts(list).subList(0, 2);
    }
}
