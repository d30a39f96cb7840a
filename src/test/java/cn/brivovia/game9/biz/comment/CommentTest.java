/*
 * Drives the comment dialog through a game page's bridge and its own views. The tests check the
 * toasts, the hits on the add-comment API, the CommentDao row and the result the dialog returns to
 * its opener. setUp resets Screens and starts ApiServer and the app; tearDown closes every screen
 * opened through Screens before stopping the server. Every dialog here is for game 1001 at version
 * 1.2.0.
 */
package cn.brivovia.game9.biz.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.brivovia.game9.R;
import cn.brivovia.game9.activity.WebDialogActivity;
import cn.brivovia.game9.api.bridge.PageHost;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.base.browser.BrowserTab;
import cn.brivovia.game9.biz.home.ActivityLauncher;
import cn.brivovia.game9.biz.util.NavigationUtil;
import cn.brivovia.game9.model.db.CommentDao;
import cn.brivovia.game9.model.db.ServiceLocator;
import cn.brivovia.game9.model.pojo.UpdateInfo;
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
 * Writing a comment from a game's page: the page's popCommentDialog() opens the comment dialog in
 * a WebDialogActivity, which refuses too short a text and sends request 1801; the game's comment
 * list page, opened from the game page, writes one the same way and lists them.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentTest {
    /**
     * The API path whose ApiServer hit count shows whether a comment was sent.
     */
    private static final String ADD = "/api/user.comment.addCommentScore";
    private BrivoViaClientApplication app;
    private Screens screens;

    @Before
    public void setUp() throws Exception {
        Screens.reset();
        ApiServer.start();
        app = Screens.startApp();
        screens = new Screens(app);
    }

    @After
    public void tearDown() {
        screens.closeAll();
        ApiServer.stop();
    }

    @Test
    public void aRatedCommentIsRefusedWhenTooShortThenSentAndStored() throws Exception {
        Activity dialog = openDialog();
        assertTrue(dialog instanceof WebDialogActivity);
        rate(dialog, 4);
        // Four stars set the rating label, and the exact text checks the rating-to-label mapping.
        assertEquals("优秀之作", ((TextView) dialog.findViewById(R.id.rate_text)).getText().toString());
        TextView text = (TextView) dialog.findViewById(R.id.comment_dialog_edittext);
        text.setText("好");
        dialog.findViewById(R.id.comment_dialog_send).performClick();
        // A one-character text is refused with a toast and nothing reaches the server.
        screens.awaitToast("评论字符太少哦~");
        assertEquals(0, ApiServer.hits(ADD));

        text.setText("画面很好看");
        dialog.findViewById(R.id.comment_dialog_send).performClick();
        screens.awaitToast("评分评论发布成功");
        // After a good send the dialog finishes and CommentDao holds the comment for game 1001,
        // with the text in fileName and the stars in state.
        assertEquals(1, ApiServer.hits(ADD));
        assertTrue(dialog.isFinishing());
        UpdateInfo saved = ((CommentDao) ServiceLocator.get(CommentDao.class)).getLatestComment(1001);
        assertNotNull(saved);
        assertEquals("画面很好看", saved.fileName);
        assertEquals(4, saved.state);
        // The result intent carries the added comment as JSON under the args bundle's
        // callbackParam, which the opener hands on to its page.
        JSONObject added = new JSONObject(shadowOf(dialog).getResultIntent().getBundleExtra("args").getString("callbackParam"));
        assertEquals("画面很好看", added.getString("comment"));
    }

    @Test
    public void commentLength() throws Exception {
        Activity dialog = openDialog();
        TextView text = (TextView) dialog.findViewById(R.id.comment_dialog_edittext);
        View send = dialog.findViewById(R.id.comment_dialog_send);
        // without stars nothing is sent, whatever the text
        text.setText("画面很好看");
        send.performClick();
        screens.awaitToast("先打分再发布哦~");
        // over 200 characters: the tip counts the excess and the text is refused
        rate(dialog, 3);
        StringBuilder tooLong = new StringBuilder();
        for (int i = 0; i < 205; i++) {
            tooLong.append('好');
        }
        text.setText(tooLong);
        // 205 characters against a limit of 200 give a tip of -5, the excess with a minus sign,
        // before any send is tried.
        assertEquals("-5", ((TextView) dialog.findViewById(R.id.comment_dialog_tip_tv)).getText().toString());
        send.performClick();
        screens.awaitToast("文字太多啦,精简一些吧");
        assertEquals(0, ApiServer.hits(ADD));
        // rated with no text at all: the score alone is sent
        text.setText("");
        send.performClick();
        screens.awaitToast("评分已发布成功");
        assertEquals(1, ApiServer.hits(ADD));
        assertEquals(3, ((CommentDao) ServiceLocator.get(CommentDao.class)).getLatestComment(1001).state);
    }

    @Test
    @Config(shadows = PageHost.Recording.class)
    public void theCommentListPageShowsTheGamesCommentsAndWritesOne() throws Exception {
        // the game page's comments button
        Screens.call(openGamePage(), "openWindow", new JSONObject()
                .put("url", "/game/comment.html?gameId=1001&gameVersion=1.2.0").put("target", "game_comment"));
        Activity window = screens.openStarted();
        BrowserTab list = PageHost.fragment(window, CommentFragment.class).browserTab;
        assertTrue(list.getUrl(), list.getUrl().contains("/html/game/comment.html?") && list.getUrl().contains("gameId=1001"));

        // The list page registers for comment_added so the dialog's result can reach it as an
        // event.
        PageHost.call(list, "registerEvent", new JSONObject().put("type", "comment_added"));
        // The list screen's own button opens the same comment dialog.
        window.findViewById(R.id.comment_list_btn_layout).performClick();
        Activity dialog = screens.openStarted();
        rate(dialog, 5);
        ((TextView) dialog.findViewById(R.id.comment_dialog_edittext)).setText("画面很好看");
        dialog.findViewById(R.id.comment_dialog_send).performClick();
        screens.awaitToast("评分评论发布成功");
        // the closed dialog hands the comment to the list page
        shadowOf(window).receiveResult(dialog.getIntent(), Activity.RESULT_OK, shadowOf(dialog).getResultIntent());
        Requests.await("the page's new comment", () -> PageHost.events(list, "comment_added").toString().contains("画面很好看"));

        // the list page's script reads the game's comments
        JSONObject comment = PageHost.api(list, "/api/game.comment.list", new JSONObject().put("gameId", "1001"), 1)
                .getJSONObject("data").getJSONArray("list").getJSONObject(0);
        assertEquals("画面很好看", comment.getString("content"));
        assertEquals("1.2.0", comment.getString("gameVersion"));
    }

    /**
     * Opens game 1001's info page in screen 1007 and returns its tab.
     */
    private BrowserTab openGamePage() throws Exception {
        ActivityLauncher.launchSubActivityWithExtra(app, 1007, "url",
                NavigationUtil.getHtmlRootUrl(app) + "/game/info.html?gameId=1001");
        return screens.openStartedPage();
    }

    /** A game page's script asks for the comment dialog (popCommentDialog); returns its window. */
    private Activity openDialog() throws Exception {
        BrowserTab tab = openGamePage();
        JSONObject args = new JSONObject().put("gameInfo", new JSONObject().put("gameId", "1001").put("gameVersion", "1.2.0"))
                .put("statInfo", new JSONObject().put("action", "btn_scorecomment").put("a1", "zq_xq-yxpl"));
        Screens.call(tab, "popCommentDialog", args);
        return screens.openStarted();
    }

    /** The user touches the stars: the bar reports the rating as the user's. */
    private static void rate(Activity dialog, int stars) {
        RatingBar rating = (RatingBar) dialog.findViewById(R.id.game_detail_rating_score);
        rating.setRating(stars);
        rating.getOnRatingBarChangeListener().onRatingChanged(rating, stars, true);
    }
}
