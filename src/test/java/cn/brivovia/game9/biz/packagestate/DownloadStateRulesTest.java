/*
 * A Robolectric test installs cn.example.starsea at version 11 in the shadow package manager
 * before Downloads starts. It then checks the state codes DownloadStateHelper.getPackageState
 * gives for installed games, missing games, each download state, each error code and a packet
 * being unpacked. It also checks the texts getErrorMessage returns. Records are written straight
 * through host.dao, and each check overwrites the state of the same record, so every assert reads
 * the latest update.
 */
package cn.brivovia.game9.biz.packagestate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import cn.brivovia.game9.model.pojo.DownloadRecord;
import cn.brivovia.game9.model.pojo.InstalledGameInfo;
import cn.brivovia.game9.standin.ApiServer;
import cn.brivovia.game9.standin.Downloads;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The package state codes web pages get for a game (download record and installed version) and
 * the reasons shown for failed downloads.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadStateRulesTest {
    private Downloads host;

    @Before
    public void setUp() throws Exception {
        // The package is put in place before Downloads.start, so the app starts with the game
        // already installed.
        PackageInfo info = new PackageInfo();
        info.packageName = "cn.example.starsea";
        info.versionCode = 11;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        host = Downloads.start();
    }

    @After
    public void tearDown() {
        ApiServer.stop();
    }

    @Test
    public void stateCodesAndReasons() throws Exception {
        // The installed package must first be matched to game id 1001 before its state codes mean
        // anything.
        host.await("the installed game's id", () -> {
            InstalledGameInfo game = host.app.getDownloadManager().getInstalledGame("cn.example.starsea");
            return game != null && game.gameId == 1001;
        });
        // installed, no record: the page's version decides between installed and upgradable
        assertEquals("300", DownloadStateHelper.getPackageState(host.app, 1001, "cn.example.starsea", 11));
        // Installed version 11 with no record: page version 11 gives 300, and page version 12
        // gives 301.
        assertEquals("301", DownloadStateHelper.getPackageState(host.app, 1001, "cn.example.starsea", 12));
        // installed under another game id, or neither installed nor downloaded
        assertEquals("0", DownloadStateHelper.getPackageState(host.app, 1009, "cn.example.starsea", 12));
        // Game 1009 with the installed package, and game 1003 with nothing installed or recorded,
        // both give "0".
        assertEquals("0", DownloadStateHelper.getPackageState(host.app, 1003, "cn.example.blockgarden", 5));

        // An app record for game 1003 at version 5, matching the version passed to getPackageState
        // below.
        DownloadRecord record = record(1003, "cn.example.blockgarden", DownloadRecord.APP_TYPE, 1003);
        // Pairs of {record state, expected code}; for example, state 8 must give "101".
        int[][] codes = { { 0, 100 }, { 8, 101 }, { 7, 102 }, { 2, 103 }, { 1, 104 }, { 9, 108 }, { 3, 107 }, { 5, 200 },
                { 6, 205 } };
        for (int[] code : codes) {
            // Each pass rewrites the state of the same record, so getPackageState sees only the
            // latest state.
            host.dao.updateGameState(1003, record.pkgName, -1, -1, code[0]);
            assertEquals("state " + code[0], String.valueOf(code[1]),
                    DownloadStateHelper.getPackageState(host.app, 1003, record.pkgName, 5));
        }
        // Pairs of {error code, expected code}: 400 gives 206, 401 gives 207, and 201, 301 and 501
        // all give 106.
        int[][] errors = { { 400, 206 }, { 401, 207 }, { 201, 106 }, { 301, 106 }, { 501, 106 } };
        for (int[] error : errors) {
            host.dao.updateGameState(1003, record.pkgName, -1, -1, DownloadRecord.STATE_ERROR, error[0]);
            assertEquals("error " + error[0], String.valueOf(error[1]),
                    DownloadStateHelper.getPackageState(host.app, 1003, record.pkgName, 5));
        }
        // a finished game whose data packet is being unpacked shows the unpacking
        host.dao.updateGameState(1003, record.pkgName, -1, -1, DownloadRecord.STATE_COMPLETE);
        // A packet record for the same game and package, with its own id.
        DownloadRecord packet = record(1003, record.pkgName, DownloadRecord.PACKET_TYPE, 91003);
        host.dao.updateRecordState(packet.id, -1, -1, DownloadRecord.STATE_EXTRACTING);
        // Once the game record is complete, the packet's extracting state takes precedence and
        // gives "205".
        assertEquals("205", DownloadStateHelper.getPackageState(host.app, 1003, record.pkgName, 5));

        // Pairs of {error code, text}; codes with no reason, such as 100 and 900, give an empty
        // string.
        String[][] reasons = { { "200", "WIFI中断" }, { "201", "错误的返回值" }, { "301", "重试失败" },
                { "302", "重试失败(网络中断)" }, { "400", "解压失败" }, { "401", "安装失败" }, { "501", "内存卡没有空间" },
                { "100", "" }, { "900", "" } };
        for (String[] reason : reasons) {
            assertEquals(reason[1], DownloadStateHelper.getErrorMessage(Integer.parseInt(reason[0])));
        }
    }

    /**
     * Inserts a record with versionCode fixed at 5 and returns it, so callers can reuse its
     * package name and id.
     */
    private DownloadRecord record(int gameId, String pkgName, int type, int id) {
        DownloadRecord record = new DownloadRecord();
        record.id = id;
        record.gameId = gameId;
        record.pkgName = pkgName;
        record.type = type;
        record.versionCode = 5;
        host.dao.insertRecord(record);
        return record;
    }
}
