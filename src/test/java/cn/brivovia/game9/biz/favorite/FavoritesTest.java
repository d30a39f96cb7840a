/*
 * Opens a game article page, has its script set the favourite info through PageHost.call, and adds
 * the page from the more menu's favourite entry; the bookmark store must then hold the URL. The
 * favourites screen must list the title and open the article as a type 1024 page with the URL in
 * its args. A long press must then remove it, emptying both the list and the store. PageHost's
 * recording is reset before each test so that calls from earlier tests do not carry over.
 */
package cn.brivovia.game9.biz.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.brivovia.game9.R;
import cn.brivovia.game9.api.bridge.PageHost;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.base.browser.BrowserTab;
import cn.brivovia.game9.biz.home.ActivityLauncher;
import cn.brivovia.game9.biz.popupmenu.MenuItemType;
import cn.brivovia.game9.biz.util.GameUtil;
import cn.brivovia.game9.biz.util.NavigationUtil;
import cn.brivovia.game9.biz.webpage.GameArticlePage;
import cn.brivovia.game9.model.db.BookmarkDao;
import cn.brivovia.game9.model.db.ServiceLocator;
import cn.brivovia.game9.standin.ApiServer;
import cn.brivovia.game9.standin.Requests;
import cn.brivovia.game9.standin.Screens;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Favourites: an article page's "more" menu adds the page the script named (setFavoriteInfo);
 * the favourites screen (1010, from the my-games header) lists it, opens it and removes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageHost.Recording.class)
public class FavoritesTest {
    private BrivoViaClientApplication app;

    @Before
    public void setUp() throws Exception {
        PageHost.reset();
        ApiServer.start();
        app = Screens.startApp();
    }

    @After
    public void tearDown() {
        ApiServer.stop();
    }

    @Test
    public void anArticleIsFavouritedListedOpenedAndRemoved() throws Exception {
        // The URL carries gameId 1001 and the game_article page type; the same URL is the bookmark
        // key checked below.
        String url = NavigationUtil.getHtmlRootUrl(app) + "/article/list-news.html?gameId=1001&pagetype=game_article";
        GameUtil.switchToPage("game_article", null, url);
        Activity article = PageHost.openStarted();
        BrowserTab tab = (BrowserTab) PageHost.fragment(article, GameArticlePage.class).getPageView(0);
        PageHost.call(tab, "setFavoriteInfo", new JSONObject().put("favoriteInfo", new JSONObject()
                .put("title", "星海远征资讯").put("gameId", "1001").put("gameName", "星海远征").put("url", url).put("logo", "")));
        // A one-element array lets the lambda hand the found view out, because captured locals
        // must be effectively final.
        View[] favourite = new View[1];
        Requests.await("the menu's favourite entry", () -> {
            // The menu is opened again on every try, since the favourite entry may appear only
            // once the page has taken the favourite info.
            article.findViewById(R.id.btnMore).performClick();
            PopupWindow menu = shadowOf(app).getLatestPopupWindow();
            favourite[0] = ((ViewGroup) menu.getContentView()).findViewWithTag(MenuItemType.FAVORITE);
            return favourite[0] != null;
        });
        favourite[0].performClick();
        assertTrue(ServiceLocator.get(BookmarkDao.class).hasBookmark(url));

        ActivityLauncher.launchSubActivity(app, 1010);
        // Each list item is the favourite's title string, so the row is compared with the title
        // directly.
        ListView list = (ListView) PageHost.openStarted().findViewById(R.id.favorites_listview);
        assertEquals(1, list.getCount());
        assertEquals("星海远征资讯", list.getItemAtPosition(0));
        // A plain click opens the article; the long press further down removes it.
        list.performItemClick(null, 0, 0);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(1024, opened.getIntExtra("type", 0));
        assertTrue(opened.getBundleExtra("args").getString("url").contains("/article/list-news.html?"));

        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        assertEquals(0, list.getCount());
        assertTrue(ServiceLocator.get(BookmarkDao.class).getGameBookmarks().isEmpty());
    }
}
