package cn.brivovia.game9.biz.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioGroup;

import cn.brivovia.game9.R;
import cn.brivovia.game9.activity.MainActivity;
import cn.brivovia.game9.biz.download2.MyGamesFragment;
import cn.brivovia.game9.biz.main.IndexPage;
import cn.brivovia.game9.biz.main.NetGameRankPanel;
import cn.brivovia.game9.biz.webpage.CategoryRankPage;
import cn.brivovia.game9.biz.webpage.DiscoveryFragment;
import cn.brivovia.game9.standin.MainHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The main screen's bottom tabs (pages 1002, 1003, 1062, 1052) and how pages reach them. */
@RunWith(RobolectricTestRunner.class)
public class HomeViewTest {
    private MainHost host;

    @Before
    public void setUp() throws Exception {
        host = new MainHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void bottomTabsSwitchPagesAndTheTabSurvivesARestart() throws Exception {
        MainActivity main = host.openMain();
        assertTrue(host.mainPage() instanceof IndexPage);
        assertEquals("1002", host.mainPage().getTag());

        main.findViewById(R.id.rbBottomCategories).performClick();
        host.idle();
        Fragment rank = host.mainPage();
        assertTrue(rank instanceof CategoryRankPage);
        String url = rank.getArguments().getString("url");
        assertTrue(url, url.startsWith("file://") && url.contains("/html/rank.html") && url.contains("refresh=true"));

        main.findViewById(R.id.rbBottomUserCenter).performClick();
        host.idle();
        assertTrue(host.mainPage() instanceof MyGamesFragment);
        assertEquals(-1, host.mainPage().getArguments().getInt("args_tab_index"));

        main.findViewById(R.id.rbBottomDiscovery).performClick();
        host.idle();
        assertTrue(host.mainPage() instanceof DiscoveryFragment);
        View flag = main.findViewById(R.id.ivFlagIconDiscovery);
        host.await("the discovery flag", () -> flag.getVisibility() == View.VISIBLE);

        host.main.recreate();
        host.idle();
        assertTrue(host.mainPage() instanceof DiscoveryFragment);
        RadioGroup tabs = (RadioGroup) host.main.get().findViewById(R.id.rgBottomNav);
        assertEquals(R.id.rbBottomDiscovery, tabs.getCheckedRadioButtonId());

        host.main.get().findViewById(R.id.rbBottomHome).performClick();
        host.idle();
        assertTrue(host.mainPage() instanceof IndexPage);
        assertEquals(View.GONE, host.main.get().findViewById(R.id.llTopNav).getVisibility());
    }

    @Test
    public void pagesOpenTabsThroughTheMainScreen() throws Exception {
        host.openMain();
        View header = MainHost.find(host.mainPage().getView(), NetGameRankPanel.class).findViewById(R.id.headerLayout);
        header.performClick();
        Intent toMain = host.nextStarted();
        assertEquals("request_to_main", toMain.getStringExtra("request"));
        // started from the live main screen: single top, no new task
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP, toMain.getFlags());
        host.main.newIntent(toMain);
        host.idle();
        Fragment rank = host.mainPage();
        assertTrue(rank instanceof CategoryRankPage);
        String url = rank.getArguments().getString("url");
        assertTrue(url, url.contains("/html/rank.html") && url.contains("rankTag=wyrb"));
        RadioGroup tabs = (RadioGroup) host.main.get().findViewById(R.id.rgBottomNav);
        assertEquals(R.id.rbBottomCategories, tabs.getCheckedRadioButtonId());

        // back on the rank tab from the bar, the page opened before is kept and gets no new url
        host.main.get().findViewById(R.id.rbBottomHome).performClick();
        host.idle();
        host.main.get().findViewById(R.id.rbBottomCategories).performClick();
        host.idle();
        assertTrue(host.mainPage() == rank);
        assertEquals(null, rank.getArguments().getString("url"));
        host.main.pause().stop().destroy();

        // the "my games" shortcut starts the main screen on that tab
        Intent shortcut = new Intent(host.app, MainActivity.class).putExtra("launchmygamespage", true);
        host.main = Robolectric.buildActivity(MainActivity.class, shortcut).setup();
        host.idle();
        assertTrue(host.mainPage() instanceof MyGamesFragment);
        assertEquals(0, host.mainPage().getArguments().getInt("args_tab_index"));
    }
}
