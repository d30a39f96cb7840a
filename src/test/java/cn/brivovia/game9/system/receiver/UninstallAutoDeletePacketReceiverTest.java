/*
 * Each test resets process state, stores a data packet on disk and in PacketDatabase, delivers
 * ACTION_PACKAGE_REMOVED for its package straight to UninstallAutoDeletePacketReceiver, and waits
 * for the receiver's effect. With the preference untouched, the folder and the record both go.
 * With pref_uninstall_auto_delete_pkg set false, only the record goes and the file remains.
 */
package cn.brivovia.game9.system.receiver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.model.db.PacketDatabase;
import cn.brivovia.game9.model.db.ServiceLocator;
import cn.brivovia.game9.model.pojo.Packet;
import cn.brivovia.game9.standin.Requests;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The PACKAGE_REMOVED receiver: the removed game's data packet goes with it while the setting is
 * on; its record goes either way.
 */
@RunWith(RobolectricTestRunner.class)
public class UninstallAutoDeletePacketReceiverTest {
    private BrivoViaClientApplication app;
    private PacketDatabase packets;

    @Before
    public void setUp() throws Exception {
        Requests.reset();
        app = BrivoViaClientApplication.getInstance();
        packets = ServiceLocator.get(PacketDatabase.class);
    }

    @Test
    public void uninstallingAGameDeletesItsDataPacketWhenTheSettingIsOn() throws Exception {
        // The preference is not written here, so the test relies on its default being on.
        File packet = packet(1003, "cn.example.blockgarden");
        removed("cn.example.blockgarden");
        // Polled because the deletion may finish after onReceive returns; the record is checked
        // once the folder is gone.
        Requests.await("the packet's deletion", () -> !packet.exists());
        assertNull(packets.findPacket("cn.example.blockgarden"));
    }

    @Test
    public void theDataPacketStaysWhenTheSettingIsOff() throws Exception {
        app.getPrefs().edit().putBoolean("pref_uninstall_auto_delete_pkg", false).commit();
        File packet = packet(1004, "cn.example.speedgod");
        removed("cn.example.speedgod");
        // Waits on the record instead, since the file is expected to stay.
        Requests.await("the record's deletion", () -> packets.findPacket("cn.example.speedgod") == null);
        assertTrue(packet.exists());
        // The 4096-byte file is still present with its length.
        assertFalse(new File(packet, "main.obb").length() == 0);
    }

    /** A data packet on disk, recorded for the package. */
    private File packet(int id, String pkg) throws Exception {
        File root = new File(app.getCacheDir(), "obb");
        File dir = new File(root, pkg);
        // mkdirs returns false when the folder already exists, so each package must be new to this
        // test's cache directory.
        assertTrue(dir.mkdirs());
        FileOutputStream out = new FileOutputStream(new File(dir, "main.obb"));
        out.write(new byte[4096]);
        out.close();
        // Id and game id are the same number; the saved path is the obb root with a trailing
        // slash, and the size matches the 4096 bytes written.
        assertTrue(packets.savePacket(new Packet(id, id, pkg, pkg, pkg, root.getAbsolutePath() + "/", "", 4096)));
        // Returns the package folder, whose existence the tests check.
        return dir;
    }

    private void removed(String pkg) {
        Intent intent = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pkg));
        // delivered by hand: Robolectric's manifest receivers match actions only, not package: data
        new UninstallAutoDeletePacketReceiver().onReceive(app, intent);
    }
}
