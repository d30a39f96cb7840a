/*
 * Builds a game entry from parsed game JSON with one APK and four data packets, then checks the
 * download records it produces. It checks the file names in the APK directory, the icon path, and
 * the directory each packet is unpacked to on external storage. A second build checks that the
 * entry then yields only its first record.
 */
package cn.brivovia.game9.biz.download.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Environment;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.util.GameUtil;
import cn.brivovia.game9.model.parcel.game.base.Game;
import cn.brivovia.game9.model.pojo.DownloadRecord;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules that name a game's download files: where the APK, its data packets and its icon go,
 * and where a data packet is unpacked.
 */
@RunWith(RobolectricTestRunner.class)
public class GameEntryFileNamingTest {

    @Test
    public void downloadFilesAndUnpackPaths() throws Exception {
        // Packet 503's path climbs out of Android/obb with .. and packet 504's path is empty; both
        // are expected to unpack to external storage's Android/obb, as 501 does. Packet 502's
        // /mnt/sdcard2 root is expected to be replaced by the real external storage root.
        JSONArray data = new JSONArray()
                .put(packet(501, "/sdcard/Android/obb"))
                .put(packet(502, "/mnt/sdcard2/games/x"))
                .put(packet(503, "/sdcard/Android/obb/../../etc"))
                .put(packet(504, ""));
        JSONObject json = new JSONObject()
                .put("game", new JSONObject().put("id", 7).put("name", "G").put("logourl", "http://127.0.0.1/img/a/icon7.png"))
                .put("gpkg", new JSONObject().put("id", 345).put("packageName", "com.a/b\\c").put("orgVersionCode", 12)
                        .put("downUrl", "http://127.0.0.1/7.apk").put("fileSize", 100).put("dataPkgsField", data));
        GameEntry entry = GameEntry.fromGame(Game.parse(json));
        List records = entry.buildDownloadRecords();

        String apkDir = GameUtil.getApkDir(BrivoViaClientApplication.getInstance()).toString();
        String sd = Environment.getExternalStorageDirectory().getAbsolutePath();
        // One APK record plus one record per packet gives 5. The packet records follow the APK
        // record in the order of dataPkgsField.
        assertEquals(5, records.size());
        DownloadRecord apk = (DownloadRecord) records.get(0);
        assertEquals(DownloadRecord.APP_TYPE, apk.type);
        assertEquals(apkDir + "/com.a_b_c.12_345.apk", apk.appDestPath);
        // The icon file keeps the last segment of logourl, icon7.png.
        assertEquals(GameUtil.getIconDir(BrivoViaClientApplication.getInstance()) + "/icon7.png", apk.appIconDestPath);
        assertEquals(apkDir + "/com.a_b_c.12_501.zip", ((DownloadRecord) records.get(1)).appDestPath);
        assertEquals(apkDir + "/com.a_b_c.12_502.zip", ((DownloadRecord) records.get(2)).appDestPath);
        // versionUpdateDesc is where the tested code puts each packet's unpack directory.
        assertEquals(sd + "/Android/obb", ((DownloadRecord) records.get(1)).versionUpdateDesc);
        assertEquals(sd + "/games/x", ((DownloadRecord) records.get(2)).versionUpdateDesc);
        assertEquals(sd + "/Android/obb", ((DownloadRecord) records.get(3)).versionUpdateDesc);
        assertEquals(sd + "/Android/obb", ((DownloadRecord) records.get(4)).versionUpdateDesc);
        for (int i = 0; i < records.size(); i++) {
            assertEquals(DownloadRecord.ERROR_STATE_NO_ERROR, ((DownloadRecord) records.get(i)).errorState);
        }

        // once built, the entry's record is its only one
        List again = entry.buildDownloadRecords();
        assertEquals(1, again.size());
        assertSame(apk, again.get(0));
    }

    /**
     * Every packet gets a fixed size of 10 and a download URL built from its id, so only the id
     * and the install path differ between packets.
     */
    private static JSONObject packet(int id, String installPath) throws Exception {
        return new JSONObject().put("id", id).put("downUrl", "http://127.0.0.1/d" + id + ".zip").put("fileSize", 10)
                .put("datapkgInstallPath", installPath);
    }
}
