/*
 * Runs the main screen through MainHost and checks which fragment each bottom tab shows, that the
 * checked tab survives a restart, and that only the live screen answers app events. It also covers
 * a page sending the main screen a request_to_main intent to switch to the rank tab, and the
 * my-games shortcut. It then covers the categories tab's two drop-down panels, whose choices
 * change the rank page's address. MainHost.idle runs pending work after each tap, so the checks
 * read the settled screen.
 */
package cn.brivovia.game9.biz.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.brivovia.game9.R;
import cn.brivovia.game9.activity.MainActivity;
import cn.brivovia.game9.api.bridge.PageHost;
import cn.brivovia.game9.biz.base.browser.BrowserTab;
import cn.brivovia.game9.biz.download2.MyGamesFragment;
import cn.brivovia.game9.biz.main.IndexPage;
import cn.brivovia.game9.biz.main.NetGameRankPanel;
import cn.brivovia.game9.biz.webpage.CategoryRankPage;
import cn.brivovia.game9.biz.webpage.DiscoveryFragment;
import cn.brivovia.game9.module.message.EventType;
import cn.brivovia.game9.standin.MainHost;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The main screen's bottom tabs (pages 1002, 1003, 1062, 1052) and how pages reach them; the
 * categories tab's panels and the rank page (rank.html) of the category and rank tapped there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageHost.Recording.class)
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
        // The home tab is shown first and is tagged with page number 1002.
        assertTrue(host.mainPage() instanceof IndexPage);
        assertEquals("1002", host.mainPage().getTag());

        main.findViewById(R.id.rbBottomCategories).performClick();
        host.idle();
        Fragment rank = host.mainPage();
        assertTrue(rank instanceof CategoryRankPage);
        String url = rank.getArguments().getString("url");
        // The rank tab loads a local rank.html and asks it to refresh.
        assertTrue(url, url.startsWith("file://") && url.contains("/html/rank.html") && url.contains("refresh=true"));

        main.findViewById(R.id.rbBottomUserCenter).performClick();
        host.idle();
        assertTrue(host.mainPage() instanceof MyGamesFragment);
        // Opened from the tab bar, my games gets tab index -1; the shortcut in the next test gives
        // 0.
        assertEquals(-1, host.mainPage().getArguments().getInt("args_tab_index"));

        main.findViewById(R.id.rbBottomDiscovery).performClick();
        host.idle();
        assertTrue(host.mainPage() instanceof DiscoveryFragment);
        View flag = main.findViewById(R.id.ivFlagIconDiscovery);
        // The discovery flag may become visible only after the page loads, so the test waits for
        // it.
        host.await("the discovery flag", () -> flag.getVisibility() == View.VISIBLE);

        // Kept so the test can check below that the restart built a new HomeView.
        HomeView before = MainHost.find(main.getWindow().getDecorView(), HomeView.class);
        host.main.recreate();
        host.idle();
        assertTrue(host.mainPage() instanceof DiscoveryFragment);
        RadioGroup tabs = (RadioGroup) host.main.get().findViewById(R.id.rgBottomNav);
        // The restart must restore both the page and the checked radio button.
        assertEquals(R.id.rbBottomDiscovery, tabs.getCheckedRadioButtonId());

        host.main.get().findViewById(R.id.rbBottomHome).performClick();
        host.idle();
        assertTrue(host.mainPage() instanceof IndexPage);
        // The home tab hides the top navigation.
        assertEquals(View.GONE, host.main.get().findViewById(R.id.llTopNav).getVisibility());

        // the screen from before the restart no longer hears the app's events: a notification opens its page once
        assertTrue(before != MainHost.find(host.main.get().getWindow().getDecorView(), HomeView.class));
        // Drains the intents started so far, so that only what the event starts is counted.
        while (host.nextStarted() != null) {
        }
        host.app.getEventCenter().post(EventType.NOTIFICATIONS_TO_SHOW_TYPE_1, null);
        host.await("the download page", () -> host.nextStarted() != null);
        // The pause gives any second listener, such as the old HomeView if it were still
        // registered, time to start its page. One start followed by none means only the new screen
        // heard the event.
        Thread.sleep(200);
        host.idle();
        assertNull(host.nextStarted());
    }

    @Test
    public void pagesOpenTabsThroughTheMainScreen() throws Exception {
        host.openMain();
        View header = MainHost.find(host.mainPage().getView(), NetGameRankPanel.class).findViewById(R.id.headerLayout);
        header.performClick();
        // The rank panel's header on the home page asks the main screen for the rank tab.
        Intent toMain = host.nextStarted();
        assertEquals("request_to_main", toMain.getStringExtra("request"));
        // started from the live main screen: single top, no new task
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP, toMain.getFlags());
        // The intent is handed to the running activity as a new intent, as single top would do.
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
        // The same fragment instance comes back, and its url argument has been cleared, so the
        // earlier request is not applied again.
        assertTrue(host.mainPage() == rank);
        assertEquals(null, rank.getArguments().getString("url"));
        host.main.pause().stop().destroy();

        // the "my games" shortcut starts the main screen on that tab
        Intent shortcut = new Intent(host.app, MainActivity.class).putExtra("launchmygamespage", true);
        // A fresh activity is built with the extra after the old one has been destroyed.
        host.main = Robolectric.buildActivity(MainActivity.class, shortcut).setup();
        host.idle();
        assertTrue(host.mainPage() instanceof MyGamesFragment);
        assertEquals(0, host.mainPage().getArguments().getInt("args_tab_index"));
    }

    @Test
    public void categoryPanelsOpenAndCloseAndTheTappedCategoryOrRankShowsInTheHeaderAndThePage() throws Exception {
        host.openMain().findViewById(R.id.rbBottomCategories).performClick();
        host.idle();
        View root = host.mainPage().getView();
        TextView category = (TextView) root.findViewById(R.id.category_rank_text_category);
        TextView rank = (TextView) root.findViewById(R.id.category_rank_text_rank);
        // The rank button's text fills in after loading, so the test waits until it shows the
        // first rank.
        host.await("the first rank in its button", () -> rank.isShown() && "网游热榜".equals(rank.getText().toString()));

        // closed at first; a tap on its button opens a panel, a second tap or a tap on its dark area closes it
        int[][] panels = {{R.id.category_rank_relative_button_category, R.id.category_rank_relative_black_category},
            {R.id.category_rank_relative_button_rank, R.id.category_rank_relative_black_rank}};
        for (int[] ids : panels) {
            View button = root.findViewById(ids[0]);
            View panel = root.findViewById(ids[1]);
            assertFalse(panel.isShown());
            MainHost.tap(button);
            assertTrue(panel.isShown());
            MainHost.tap(button);
            assertFalse(panel.isShown());
            MainHost.tap(button);
            assertTrue(panel.isShown());
            // Tapping the dark area closes the panel, just as a second tap on the button does.
            MainHost.tap(panel);
            assertFalse(panel.isShown());
        }

        BrowserTab tab = (BrowserTab) root.findViewById(R.id.webview);
        // Each choice changes its button's text and the page's address; pageGames asks for the
        // games of the cateTag and rankTag that the address holds at that moment.
        choose(root, panels[1], "新游热榜");
        assertEquals("新游热榜", rank.getText().toString());
        // Each pageGames call passes a new callback id, from 1 to 4.
        assertEquals(List.of("剑影江湖", "方块花园", "星海棋局"), pageGames(tab, 1));
        choose(root, panels[1], "新游期待榜");
        assertEquals("新游期待榜", rank.getText().toString());
        assertEquals(List.of("古墓探秘", "星海棋局"), pageGames(tab, 2));
        choose(root, panels[0], "动作冒险");
        assertEquals("动作冒险", category.getText().toString());
        assertEquals(List.of("古墓探秘"), pageGames(tab, 3));
        choose(root, panels[0], "休闲益智");
        assertEquals("休闲益智", category.getText().toString());
        assertEquals(List.of("星海棋局"), pageGames(tab, 4));
    }

    /** Opens the panel with its button and taps its row showing the name; the panel then closes. */
    private void choose(View root, int[] ids, String name) throws InterruptedException {
        View panel = root.findViewById(ids[1]);
        // The panel is opened and the pending work run before its rows are searched for the name.
        MainHost.tap(root.findViewById(ids[0]));
        host.idle();
        ArrayList<View> found = new ArrayList<View>();
        panel.findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
        // The first match is the text view; its parent is the row that takes the tap.
        MainHost.tap((View) found.get(0).getParent());
        // The panel may close only after the choice has been handled, so the test waits for it.
        host.await("the panel closed", () -> !panel.isShown());
    }

    /** What rank.html's script shows: the stand-in's games of the cateTag and rankTag in the page's address. */
    private static List<String> pageGames(BrowserTab tab, int callbackId) throws Exception {
        Uri address = Uri.parse(tab.getUrl());
        // The request goes through PageHost as the page's script would send it, with both tags
        // taken from the tab's current URL.
        JSONObject answer = PageHost.api(tab, "/api/game.categoryRank.getGameList", new JSONObject()
                .put("cateTag", address.getQueryParameter("cateTag")).put("rankTag", address.getQueryParameter("rankTag")), callbackId);
        // The names are read from data.list[i].game.name in the answer.
        JSONArray list = answer.getJSONObject("data").getJSONArray("list");
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.length(); i++) {
            names.add(list.getJSONObject(i).getJSONObject("game").getString("name"));
        }
        return names;
    }
}
