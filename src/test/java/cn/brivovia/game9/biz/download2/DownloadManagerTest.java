/*
 * Starts the Downloads host and downloads two games until both complete, then opens the download
 * manager's task tab. It cancels the delete box on one task and confirms it on the other. Cancel
 * must leave the record, the file and the row in place, while confirm must remove all three.
 * ApiServer is stopped after each test.
 */
package cn.brivovia.game9.biz.download2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.Button;

import cn.brivovia.game9.R;
import cn.brivovia.game9.biz.base.ui.MessageBox;
import cn.brivovia.game9.biz.download.GameDownloader;
import cn.brivovia.game9.biz.util.GameUtil;
import cn.brivovia.game9.model.pojo.DownloadRecord;
import cn.brivovia.game9.standin.ApiServer;
import cn.brivovia.game9.standin.Downloads;
import cn.brivovia.game9.standin.MainHost;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The download manager (1059) as the more menu opens it: a task's row asks before it deletes the task. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    private Downloads host;
    private DownloadManagerFragment tasks;

    /** Two games downloaded: two tasks in the download manager. */
    @Before
    public void setUp() throws Exception {
        // The host must exist before GameDownloader.start, which is handed the host's main
        // activity.
        host = Downloads.start();
        GameDownloader.start(host.main, "1001", false);
        GameDownloader.start(host.main, "1003", false);
    }

    @After
    public void tearDown() {
        ApiServer.stop();
    }

    @Test
    public void cancelKeepsATaskAndConfirmDeletesOne() throws Exception {
        // Both downloads must finish before the page opens, so both files exist and the deletion
        // can be seen to remove only one of them.
        File kept = new File(host.awaitState(1001, "cn.example.starsea", DownloadRecord.STATE_COMPLETE).appDestPath);
        File deleted = new File(host.awaitState(1003, "cn.example.blockgarden", DownloadRecord.STATE_COMPLETE).appDestPath);

        GameUtil.switchToPage("download_upgrade", null, null);
        // The first tab of the download tabs page is the task list.
        tasks = (DownloadManagerFragment) Downloads.fragment(host.openStarted(), DownloadTabsFragment.class).getTabFragment(0);
        host.await("the tasks", () -> tasks.adapter.getCount() == 2);

        // The first button cancels, so game 1001 must survive. The second button confirms, which
        // must remove the record, the APK file and the row for game 1003.
        askToDelete("星海远征", R.id.messageBoxBtn1, "取消");
        askToDelete("方块花园", R.id.messageBoxBtn2, "确认");
        host.await("the deletion", () -> host.record(1003, "cn.example.blockgarden") == null && !deleted.exists()
                && tasks.adapter.getCount() == 1);
        assertTrue(kept.exists());
        assertNotNull(host.record(1001, "cn.example.starsea"));
        assertTrue(MainHost.texts(tasks.adapter.getView(0, null, tasks.listView)).contains("星海远征"));
    }

    /** Taps the game's row, waits for the delete box and taps the button, which shows the text. */
    private void askToDelete(String game, int button, String text) throws InterruptedException {
        // Only two rows exist, so a game not shown in row 0 is taken to be in row 1; the on-screen
        // order of the rows is not assumed.
        int row = MainHost.texts(tasks.adapter.getView(0, null, tasks.listView)).contains(game) ? 0 : 1;
        tasks.adapter.getView(row, null, tasks.listView).findViewById(R.id.expandable).performClick();
        // The box may appear after the click, so the test waits until the newest dialog is a
        // MessageBox that is showing instead of reading it at once.
        host.await("the delete box", () -> ShadowDialog.getLatestDialog() instanceof MessageBox
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog box = ShadowDialog.getLatestDialog();
        assertEquals(text, ((Button) box.findViewById(button)).getText().toString());
        box.findViewById(button).performClick();
    }
}
