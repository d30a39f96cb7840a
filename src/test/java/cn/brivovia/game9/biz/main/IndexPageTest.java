package cn.brivovia.game9.biz.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import cn.brivovia.game9.R;
import cn.brivovia.game9.activity.SubActivity;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.main.common.SlideView;
import cn.brivovia.game9.standin.ApiServer;
import cn.brivovia.game9.standin.MainHost;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home tab (page 1002): its panels from the combined request 10005, and the taps on them. */
@RunWith(RobolectricTestRunner.class)
public class IndexPageTest {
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
    public void homeTabShowsThePanelsOfTheCombinedRequestAndTapsOpenTheirPages() throws Exception {
        host.openMain();
        View page = host.mainPage().getView();
        host.await("the top panels", () -> MainHost.texts(page).containsAll(List.of(
                "剑影江湖 新区开启", "方块花园登顶休闲榜", "极速车神赛季开启", "星海远征", "Hot value: 980")));
        assertTrue(ApiServer.hits("/combine") > 0);
        GridView nav = MainHost.find(page, NavigationPanel.class).navGrid;
        host.await("the new-gift count", () -> MainHost.texts(nav).contains("4"));

        NetGameRankPanel rank = MainHost.find(page, NetGameRankPanel.class);
        View scroll = page.findViewById(R.id.main_scroll_view);
        host.await("the lower panels as the page scrolls", () -> {
            scroll.scrollBy(0, 200);
            return MainHost.texts(rank).containsAll(List.of("星海远征", "剑影江湖", "极速车神"))
                    && MainHost.texts(MainHost.find(page, NewGameHotRankPanel.class)).containsAll(List.of("剑影江湖", "方块花园", "星海棋局"))
                    && MainHost.texts(MainHost.find(page, NewGameExpectPanel.class)).containsAll(List.of("古墓探秘", "星海棋局"))
                    && MainHost.texts(MainHost.find(page, NewGameTipoffPanel.class)).containsAll(List.of("星海远征资料片曝光", "古墓探秘公测时间确定"));
        });
        ListView list = rank.listView;
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent detail = host.nextStarted();
        assertEquals(SubActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1006, detail.getIntExtra("type", 0));
        String url = detail.getBundleExtra("args").getString("url");
        assertTrue(url, url.contains("/game/detail.html") && url.contains("gameId=1001"));

        // the gift entry opens the gift page and clears its badge
        nav.performItemClick(nav.getChildAt(3), 3, 0);
        Intent gifts = host.nextStarted();
        assertTrue(gifts.getBundleExtra("args").getString("url").contains("/gift-1.html"));
        assertEquals("0", BrivoViaClientApplication.getCache("UCGC.gift.newCount", "-1"));
        host.await("the badge cleared", () -> !MainHost.texts(nav).contains("4"));

        // the daily-recommend and hot-game headers open their more pages
        MainHost.tap(MainHost.find(page, DailyRecommendPanel.class).findViewById(R.id.headerLayout));
        assertTrue(host.nextStarted().getBundleExtra("args").getString("url").contains("/dailyRecommend.html"));
        MainHost.tap(MainHost.find(page, HotGamePanel.class).findViewById(R.id.headerLayout));
        assertTrue(host.nextStarted().getBundleExtra("args").getString("url").contains("/collection/recommend.html"));
    }

    @Test
    public void eachNavigationCellShowsItsIconAndOpensItsPage() throws Exception {
        host.openMain();
        IndexPage index = (IndexPage) host.mainPage();
        NavigationPanel panel = MainHost.find(index.getView(), NavigationPanel.class);
        GridView nav = panel.navGrid;
        host.await("the cells the stand-in names", () -> index.getHomePageData() != null && nav.isShown()
                && index.getHomePageData().navList.equals(Arrays.asList(panel.navNames)));
        host.idle();
        String[] pages = {"/netgame.html", "/newgame.html", "/simpleforum-1.html", "/gift-1.html", "/collection/crack-1.html",
            "/collection/worth.html"};
        assertEquals(pages.length, nav.getChildCount());
        for (int i = 0; i < pages.length; i++) {
            View cell = nav.getChildAt(i);
            assertNotNull(cell.findViewById(R.id.item_icon).getBackground());
            nav.performItemClick(cell, i, 0);
            String url = host.nextStarted().getBundleExtra("args").getString("url");
            assertTrue(url, url.contains("/html" + pages[i]));
        }
    }

    @Test
    public void theBannerMovesToItsNextPictureEveryThreeSeconds() throws Exception {
        host.openMain();
        SlideView banner = MainHost.find(host.mainPage().getView(), HotGamePanel.class).slideView;
        host.await("the banner's pictures", () -> banner.getDataCount() > 1);
        host.await("the banner's second picture", () -> banner.getCurrentPosition() == 1);
        banner.draw(new Canvas(Bitmap.createBitmap(banner.getWidth(), banner.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void aFailedLoadShowsTheErrorAndATapReloads() throws Exception {
        ApiServer.stop();
        host.openMain();
        IndexPage index = (IndexPage) host.mainPage();
        View notice = index.getView().findViewById(R.id.llNetWorkUnavailableNotice);
        host.await("the error notice", () -> notice.isShown());
        assertEquals(null, index.getHomePageData());
        // a failed gift count counts as none, with time 0, and the 0 is kept so it is not asked again
        host.await("the failed gift count", () -> "0".equals(BrivoViaClientApplication.getCache("UCGC.gift.newCount", "-1")));

        ApiServer.start();
        MainHost.tap(index.getView().findViewById(R.id.loading));
        host.await("the page after the retry", () -> index.getHomePageData() != null && !notice.isShown());
        host.await("the panels", () -> MainHost.texts(index.getView()).contains("剑影江湖 新区开启"));
        assertEquals(0, ApiServer.hits("/api/op.ka.basic.getIncrCount"));
        assertEquals("0", host.app.getPrefs().getString("get_gift_incr_count_last_time", "null"));
    }
}
