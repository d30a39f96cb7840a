package cn.brivovia.game9.biz.packages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import cn.brivovia.game9.R;
import cn.brivovia.game9.biz.download.GameDownloader;
import cn.brivovia.game9.biz.home.ActivityLauncher;
import cn.brivovia.game9.model.pojo.DownloadRecord;
import cn.brivovia.game9.standin.ApiServer;
import cn.brivovia.game9.standin.Downloads;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * A game's data packet: downloaded with the game, unpacked to its path, listed on the data-packet
 * page and deleted there.
 */
@RunWith(RobolectricTestRunner.class)
public class DataPacketTest {
    private static final String PKG = "cn.example.speedgod";

    private Downloads host;

    @Before
    public void setUp() throws Exception {
        host = Downloads.start();
    }

    @After
    public void tearDown() {
        ApiServer.stop();
    }

    @Test
    public void aPacketIsDownloadedUnpackedListedAndDeleted() throws Exception {
        GameDownloader.start(host.main, "1004", false);
        File folder = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + PKG);
        File obb = new File(folder, "main.8." + PKG + ".obb");
        host.await("the unpacked packet", () -> obb.length() == 16384
                && host.dao.queryDataPackageRecord(1004, PKG).downloadState == DownloadRecord.STATE_COMPLETE
                && host.app.getPrefs().getBoolean("pref_extracted_data_package_" + PKG, false));
        assertEquals(DownloadRecord.STATE_COMPLETE, host.awaitState(1004, PKG, DownloadRecord.STATE_COMPLETE).downloadState);

        ActivityLauncher.launchSubActivity(host.app, 1023);
        PacketManagerFragment page = Downloads.fragment(host.openStarted(), PacketManagerFragment.class);
        host.await("the packet list", () -> page.adapter != null && page.adapter.getCount() == 1);
        PacketItem item = (PacketItem) page.adapter.getItem(0);
        assertEquals("极速车神", item.packet.gameName);
        assertEquals(folder, new File(item.packet.datapkgInstallPath, item.packet.datapkgRootEntries));

        ListView list = (ListView) page.getView().findViewById(R.id.lvDataPacket);
        page.adapter.getView(0, null, list).findViewById(R.id.btnItemDelete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.messageBoxBtn2).performClick();
        host.await("the deletion", () -> page.adapter.getCount() == 0);
        assertFalse(folder.exists());
        assertEquals(View.VISIBLE, page.emptyView.getVisibility());
    }

    @Test
    public void offlineAPacketWhoseFolderIsGoneLeavesTheEmptyNotice() throws Exception {
        GameDownloader.start(host.main, "1004", false);
        File folder = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + PKG);
        host.await("the unpacked packet", () -> host.app.getPrefs().getBoolean("pref_extracted_data_package_" + PKG, false));
        ActivityLauncher.launchSubActivity(host.app, 1023);
        PacketManagerFragment online = Downloads.fragment(host.openStarted(), PacketManagerFragment.class);
        host.await("the packet list", () -> online.adapter != null && online.adapter.getCount() == 1);

        // the folder is removed outside the app; offline, the page checks the packets it knows
        for (File file : folder.listFiles()) {
            file.delete();
        }
        folder.delete();
        host.offline();
        ActivityLauncher.launchSubActivity(host.app, 1023);
        PacketManagerFragment page = Downloads.fragment(host.openStarted(), PacketManagerFragment.class);
        host.await("the scan", () -> page.adapter != null);
        assertEquals(0, page.adapter.getCount());
        assertEquals(View.VISIBLE, page.emptyView.getVisibility());
        assertEquals(View.GONE, page.listView.getVisibility());
    }
}
