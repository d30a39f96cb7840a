package cn.brivovia.game9.model.pojo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadRecordTest {

    @Test
    public void recordCrossesAParcelWithEveryFieldInPlace() {
        DownloadRecord record = new DownloadRecord();
        record.gameId = 7;
        record.id = 3;
        record.pkgName = "a.b";
        record.appUrl = "http://127.0.0.1/a.apk";
        record.downloadedBytes = 10L;
        record.fileLength = 20L;
        record.errorState = DownloadRecord.ERROR_STATE_NO_SPACE;
        record.isInstalled = true;
        record.chId = "ch";
        record.oldGameId = 9;

        Parcel parcel = Parcel.obtain();
        record.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        DownloadRecord copy = DownloadRecord.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals(7, copy.gameId);
        assertEquals(3, copy.id);
        assertEquals("a.b", copy.pkgName);
        assertEquals("http://127.0.0.1/a.apk", copy.appUrl);
        assertEquals(20L, copy.fileLength);
        assertTrue(copy.isInstalled);
        assertEquals("ch", copy.chId);
        assertEquals(9, copy.oldGameId);
        assertTrue(copy.isOnErrorState());
    }

    @Test
    public void anUpgradeCrossesAParcelWithItsTotalSize() throws Exception {
        NewGamePkgInfo upgrade = new NewGamePkgInfo("a.b", "2.0", "", 100L, 7, new JSONObject().put("k", 1), 300L);
        Parcel parcel = Parcel.obtain();
        upgrade.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        NewGamePkgInfo copy = (NewGamePkgInfo) NewGamePkgInfo.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals(100L, copy.fileLength);
        assertEquals(300L, copy.fileLengthAll);
        assertEquals(1, copy.newGameJson.getInt("k"));
    }

    @Test
    public void onlyTheErrorCodesCountAsErrors() {
        DownloadRecord record = new DownloadRecord();
        record.errorState = 100;
        assertFalse(record.isOnErrorState());
        record.errorState = DownloadRecord.ERROR_STATE_OTHER_ERROR;
        assertTrue(record.isOnErrorState());
    }
}
