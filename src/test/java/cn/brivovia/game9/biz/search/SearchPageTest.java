/*
 * Robolectric tests for the search page, started two ways. With the server up, the search box
 * opens the page with the ad keyword as its hint; typing loads suggestions, and a search saves the
 * word and loads the results page in the WebView. With MainHost(false) the home load fails, so
 * there are no ad keywords, and the empty-search and history rules are checked. The server is then
 * started and the home retry brings the keywords. Each test builds its own host; tearDown stops
 * it.
 */
package cn.brivovia.game9.biz.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import cn.brivovia.game9.R;
import cn.brivovia.game9.activity.SubActivity;
import cn.brivovia.game9.biz.download.impl.InterestedGameManager;
import cn.brivovia.game9.biz.download.item.GameEntry;
import cn.brivovia.game9.biz.util.NavigationUtil;
import cn.brivovia.game9.model.pojo.InterestedGame;
import cn.brivovia.game9.standin.ApiServer;
import cn.brivovia.game9.standin.MainHost;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Search (page 1014): suggestions from request 2101, history and the results page. */
@RunWith(RobolectricTestRunner.class)
public class SearchPageTest {
    private MainHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * The WebView that shows the results; it stays hidden until a search loads it.
     */
    private static WebView tab(SearchPage page) {
        return (WebView) page.getView().findViewById(R.id.webview);
    }

    private SearchPage openFromSearchBox() throws Exception {
        host.main.get().findViewById(R.id.main_page_search_tv).performClick();
        // The search box starts page type 1014, and that same intent opens the sub activity.
        Intent intent = host.nextStarted();
        assertEquals(1014, intent.getIntExtra("type", 0));
        SubActivity sub = host.openSub(intent);
        return (SearchPage) MainHost.topPage(sub);
    }

    @Test
    public void typingSuggestsGamesAndSearchingSavesTheWordAndShowsResults() throws Exception {
        host = new MainHost();
        host.openMain();
        // The ad keywords are waited for before the page opens, so the search box has a word to
        // hand over as the hint.
        host.await("the ad keywords", () -> host.app.getKeywords().size() > 0);
        host.main.get().findViewById(R.id.rbBottomCategories).performClick();
        host.idle();
        SearchPage search = openFromSearchBox();
        String shown = ((TextView) host.main.get().findViewById(R.id.main_page_search_tv)).getText().toString();
        // The hint is the word the main screen's search box shows.
        assertEquals(shown, search.searchEdit.getHint().toString());

        search.searchEdit.setText("星海");
        View page = search.getView();
        // Setting the text is enough to request suggestions; the results must show both games that
        // match.
        host.await("the suggestions", () -> MainHost.texts(page).containsAll(Arrays.asList("星海远征", "星海棋局")));
        assertTrue(ApiServer.hits("/autocomplete.html") >= 1);
        // the first match is shown as a game; following it (as its follow button does) marks it
        GameEntry first = (GameEntry) search.downloadAdapter.getItems2().get(0);
        // Follows the first suggested game; the shown entry is expected to become followed once
        // the follow is stored.
        InterestedGame followed = new InterestedGame();
        followed.gameId = first.getGameId();
        followed.gameName = first.getGameName();
        InterestedGameManager.getInstance().followGame(followed, true, null);
        host.await("the shown game followed", first::isFollowed);

        // A search saves the word both as history and as the last search word, shows the WebView
        // and loads the local results page for that keyword.
        page.findViewById(R.id.btnSearch).performClick();
        assertEquals("星海", host.app.getPrefs().getString("search_history", null));
        assertEquals("星海", host.app.getPrefs().getString("pref_key_search_word_value", null));
        assertEquals(View.VISIBLE, tab(search).getVisibility());
        String url = shadowOf(tab(search)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file://") && url.endsWith("/search.html?keyword=星海"));

        // a page's search button (openSearchPage) opens a search page with no arguments
        NavigationUtil.openSearchPage();
        // openSearchPage opens a search page of its own, with no arguments passed.
        assertTrue(MainHost.topPage(host.openSub()) instanceof SearchPage);
    }

    @Test
    public void historyKeepsThirtyNewestFirstAndAnEmptySearchUsesTheHintOrIsRefused() throws Exception {
        // Built with false, after which the home page shows its network error and no ad keywords
        // load.
        host = new MainHost(false);
        host.openMain();
        View notice = host.mainPage().getView().findViewById(R.id.llNetWorkUnavailableNotice);
        host.await("the home page's error", notice::isShown);
        host.main.get().findViewById(R.id.rbBottomUserCenter).performClick();
        host.idle();
        host.main.get().findViewById(R.id.btn_search_keyword).performClick();
        SearchPage search = (SearchPage) MainHost.topPage(host.openSub());
        assertEquals(0, host.app.getKeywords().size());

        // no ad keyword: an empty search is refused and loads nothing
        search.searchEdit.setText("  ");
        // Text that is only spaces counts as empty: with no hint word the search is refused with a
        // toast, nothing is saved and the WebView stays hidden.
        search.getView().findViewById(R.id.btnSearch).performClick();
        host.await("the refusal", () -> host.toasts.contains("搜索关键字不能为空."));
        assertNull(host.app.getPrefs().getString("search_history", null));
        assertEquals(View.GONE, tab(search).getVisibility());

        // ENTER searches; 31 words keep the newest 30, a repeated word moves to the front
        EditText edit = search.searchEdit;
        // Thirty-one searches by ENTER keep w31 to w2 and drop w1. Searching w5 again moves it to
        // the front, giving w5, w31, ..., w6, w4, w3, w2: still 30 entries, with no duplicate.
        for (int i = 1; i <= 31; i++) {
            edit.setText("w" + i);
            edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        }
        edit.setText("w5");
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // History is stored as one string with words joined by backquotes.
        List<String> saved = Arrays.asList(host.app.getPrefs().getString("search_history", "").split("`"));
        assertEquals(30, saved.size());
        assertEquals("w5", saved.get(0));
        assertEquals("w31", saved.get(1));
        assertFalse(saved.contains("w1"));
        assertEquals(saved.indexOf("w5"), saved.lastIndexOf("w5"));

        // clearing the box shows the history with its "clear" row again
        search.getView().findViewById(R.id.btnClearEditBox).performClick();
        // 31 rows: the 30 saved words plus the clear row.
        assertEquals(31, search.historyAdapter.getCount());
        assertTrue(search.historyAdapter.isHistoryMode());

        // once the home page's retry has loaded the ad keywords: the search button searches the
        // word shown at once, the box shows it as the hint and an empty box searches the hint
        ApiServer.start();
        // Back on the home tab, a tap on the loading view retries the load now that the server is
        // up.
        host.main.get().findViewById(R.id.rbBottomHome).performClick();
        host.idle();
        MainHost.tap(host.mainPage().getView().findViewById(R.id.loading));
        host.await("the ad keywords", () -> host.app.getKeywords().size() > 0);
        host.main.get().findViewById(R.id.rbBottomCategories).performClick();
        host.idle();
        // The keyword the categories tab's search box now shows must not be empty.
        String shown = ((TextView) host.main.get().findViewById(R.id.main_page_search_tv)).getText().toString();
        assertTrue(shown.length() > 0);
        // The keyword button searches at once: the box holds the word and the WebView has loaded
        // its results.
        host.main.get().findViewById(R.id.btn_search_keyword).performClick();
        SearchPage immediate = (SearchPage) MainHost.topPage(host.openSub());
        assertEquals(shown, immediate.searchEdit.getText().toString());
        assertTrue(shadowOf(tab(immediate)).getLastLoadedUrl().endsWith("keyword=" + shown));

        // The search box instead opens with the word as hint and an empty box; searching from
        // there uses the hint and saves it as the last search word.
        host.main.get().findViewById(R.id.main_page_search_tv).performClick();
        SearchPage withHint = (SearchPage) MainHost.topPage(host.openSub());
        assertEquals(shown, withHint.searchEdit.getHint().toString());
        assertEquals("", withHint.searchEdit.getText().toString());
        withHint.getView().findViewById(R.id.btnSearch).performClick();
        assertTrue(shadowOf(tab(withHint)).getLastLoadedUrl().endsWith("keyword=" + shown));
        assertEquals(shown, host.app.getPrefs().getString("pref_key_search_word_value", null));
    }
}
