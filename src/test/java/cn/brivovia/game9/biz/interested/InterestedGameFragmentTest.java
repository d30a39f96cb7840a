/*
 * Robolectric tests drive the follow-list page through MainHost. Each test first stores follows
 * through InterestedGameManager, then opens page 1028 as a SubActivity. It then works the
 * fragment's adapter, list view and buttons, and waits until the local follow rows and the list
 * agree. Every test starts from a main screen opened in setUp, and tearDown stops the host.
 * Confirmation dialogs are answered through the latest dialog ShadowDialog saw.
 */
package cn.brivovia.game9.biz.interested;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import cn.brivovia.game9.R;
import cn.brivovia.game9.activity.SubActivity;
import cn.brivovia.game9.biz.download.impl.InterestedGameManager;
import cn.brivovia.game9.biz.home.ActivityLauncher;
import cn.brivovia.game9.model.pojo.InterestedGame;
import cn.brivovia.game9.module.message.EventType;
import cn.brivovia.game9.standin.MainHost;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The follow list (page 1028): the followed games of the local database, unfollowed one or all, here or on a game's page. */
@RunWith(RobolectricTestRunner.class)
public class InterestedGameFragmentTest {
    /**
     * Created fresh for each test and shared by the helpers below, so local(), openList() and the
     * waits all act on the same app instance.
     */
    private MainHost host;

    @Before
    public void setUp() throws Exception {
        host = new MainHost();
        // Opened before every test so that host.app, its account and the main screen exist before
        // follows are stored or page 1028 is launched.
        host.openMain();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Follows the games as a follow button does, and waits for the local rows. */
    private void follow(Object[][] games) throws Exception {
        // Each row is {gameId, gameName, packageName}, read by position and cast, so a row with
        // other types fails with a ClassCastException before anything is stored.
        for (Object[] game : games) {
            InterestedGame followed = new InterestedGame();
            followed.gameId = (Integer) game[0];
            followed.gameName = (String) game[1];
            followed.packageName = (String) game[2];
            InterestedGameManager.getInstance().followGame(followed, true, null);
        }
        // The rows are awaited, not asserted at once, so the page opens only after every follow is
        // readable; it compares the count of local rows with the number of rows passed in.
        host.await("the follows stored", () -> local().size() == games.length);
    }

    private List local() {
        // Reads the follows stored under the current account's ucid, turned into a string by
        // concatenation, so it sees only what followGame stored for that account.
        return InterestedGameManager.getInstance().getInterestedGames("" + host.app.getAccountManager().getUcid());
    }

    private InterestedGameFragment openList() throws Exception {
        // what the "my follows" entry of the my-games page starts
        ActivityLauncher.launchSubActivity(host.app, 1028);
        SubActivity sub = host.openSub();
        // The page on top of the sub activity is cast to the follow list; if 1028 opened another
        // page this cast throws.
        return (InterestedGameFragment) MainHost.topPage(sub);
    }

    private static void confirm() {
        // The dialog must already be showing when this runs. The second button is the one both
        // unfollow paths rely on to go ahead.
        Dialog box = ShadowDialog.getLatestDialog();
        assertTrue(box.isShowing());
        box.findViewById(R.id.messageBoxBtn2).performClick();
    }

    @Test
    public void listsTheFollowedGamesAndUnfollowsOneAndAll() throws Exception {
        follow(new Object[][] {{1001, "星海远征", "cn.example.starsea"}, {1002, "剑影江湖", "cn.example.jianying"},
                {1004, "极速车神", "cn.example.speedgod"}});
        InterestedGameFragment page = openList();
        View root = page.getView();
        host.await("the list", () -> MainHost.texts(root).containsAll(Arrays.asList("星海远征", "剑影江湖", "极速车神")));

        // a game's page unfollows one while the list is open (UnbookGameTask, not logged in)
        InterestedGameManager.getInstance().followGameAndNotify(host.app, 1004, "cn.example.speedgod", true);
        // The unfollow made elsewhere must reach the open list without reopening it: the adapter
        // drops from 3 rows to 2.
        host.await("the row unfollowed elsewhere left out", () -> page.adapter.getCount() == 2);

        ListView list = page.listView;
        // getView builds a fresh row view for position 0 and clicks its delete button; the click
        // works even though the row is not attached to the list.
        page.adapter.getView(0, null, list).findViewById(R.id.btnItemDelete).performClick();
        confirm();
        host.await("one row left out", () -> page.adapter.getCount() == 1);
        // Both the list and the database have lost the row, so the delete acts on storage as well
        // as on the view.
        assertEquals(1, local().size());

        page.editButton.performClick();
        root.findViewById(R.id.btnSelectAll2).performClick();
        Button cancel = (Button) root.findViewById(R.id.btnCancelFollow);
        // With one row left, select-all checks exactly one row, and the label shows that count in
        // parentheses.
        assertEquals("取消关注(1)", cancel.getText().toString());
        // Cleared so the later toast check can only pass on the toast this unfollow raises.
        host.toasts.clear();
        cancel.performClick();
        confirm();
        // The database empties first; the list, its empty notice and the exit from edit mode are
        // awaited after it.
        host.await("all unfollowed", () -> local().isEmpty());
        host.await("the emptied list", () -> page.adapter.getCount() == 0
                && root.findViewById(R.id.tvEmptyListNotice3).getVisibility() == View.VISIBLE);
        assertFalse(page.selectionManager.isMultiChoice());
        host.await("the toast", () -> host.toasts.contains("取消关注成功"));
    }

    @Test
    public void editModeRulesAndBack() throws Exception {
        // Two follows, so a long press can check one row and leave the other unchecked.
        follow(new Object[][] {{1003, "方块花园", "cn.example.blockgarden"}, {1006, "星海棋局", "cn.example.starchess"}});
        // while the login's follow sync runs, the list waits for it
        host.app.getRequestManager().putBoolean("isSyncingFollow", true);
        InterestedGameFragment page = openList();
        View root = page.getView();
        assertEquals(View.VISIBLE, page.loadingView.getVisibility());
        assertEquals(0, page.adapter.getCount());
        host.app.getEventCenter().post(EventType.SYNC_FOLLOW_COMPLETE, null);
        host.await("the list", () -> page.adapter.getCount() == 2);
        // The default passed to getBoolean is true, so this passes only if the page stored false
        // when the sync event arrived, not merely when the flag is absent.
        assertFalse(host.app.getRequestManager().getBoolean("isSyncingFollow", true));

        // a long press enters edit mode with that row checked
        ListView list = page.listView;
        // The long press on row 1 both enters multi-choice and checks that row; the same call is
        // repeated below to uncheck it.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
        assertTrue(page.selectionManager.isMultiChoice());
        Button cancel = (Button) root.findViewById(R.id.btnCancelFollow);
        assertEquals("取消关注(1)", cancel.getText().toString());
        assertTrue(cancel.isEnabled());
        // In edit mode the normal view is hidden.
        assertEquals(View.GONE, root.findViewById(R.id.myInterestNormalView).getVisibility());

        // unchecking the row leaves nothing to cancel
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
        // With nothing checked, the label loses its count and the button is disabled.
        assertEquals("取消关注", cancel.getText().toString());
        assertFalse(cancel.isEnabled());

        // back leaves edit mode first and clears the checks; a second back closes the page
        assertTrue(page.onBackPressed());
        assertFalse(page.selectionManager.isMultiChoice());
        assertEquals(0, page.selectionManager.getCheckedCount());
        // The second back returns false, so the activity is left to close the page.
        assertFalse(page.onBackPressed());

        // a tap outside edit mode opens the game's detail page
        list.performItemClick(list.getChildAt(0), 0, 0);
        // A tap outside edit mode starts the detail page. The 1006 checked next is the page type
        // the intent carries, not the game id 1006 followed above.
        android.content.Intent detail = host.nextStarted();
        assertEquals(1006, detail.getIntExtra("type", 0));
        // The expected id is read from adapter row 0 rather than fixed, because the test does not
        // pin the order of the rows.
        assertTrue(detail.getBundleExtra("args").getString("url").contains("gameId=" + page.adapter.getGame(0).gameId));
    }
}
