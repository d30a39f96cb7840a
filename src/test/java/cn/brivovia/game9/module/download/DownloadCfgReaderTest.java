/*
 * Writes progress files in the layout DownloadCfgReader reads and checks both readers against
 * them. The file is found by the record's package name, version code and id. The header's high 16
 * bits carry flags and its low bits the range count. The results are the bytes already held and
 * the file length, and the WithFlags variant puts the flags first.
 */
package cn.brivovia.game9.module.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.util.GameUtil;
import cn.brivovia.game9.model.pojo.DownloadRecord;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Reading a download's progress file (&lt;apk&gt;.cfg): the header's range count and flags, the
 * file length, and the bytes still missing in each range.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadCfgReaderTest {

    @Test
    public void progressFileRules() throws Exception {
        BrivoViaClientApplication app = BrivoViaClientApplication.getInstance();
        DownloadRecord record = new DownloadRecord();
        record.pkgName = "com.a";
        record.versionCode = 12;
        record.id = 345;
        File cfg = new File(GameUtil.getApkDir(app), "com.a.12_345.apk.cfg");

        // No progress file has been written yet, so the reader returns null.
        assertNull(DownloadCfgReader.readCfgSizes(app, record));

        // two ranges still missing (100..200 and 300..350) of 1000 bytes, flags 0x0102
        write(cfg, (0x0102L << 48) | 2, 1000, 1000, 100, 200, 300, 350);
        // 1000 - (200 - 100) - (350 - 300) = 850 bytes held, next to the length of 1000.
        assertArrayEquals(new long[] { 850, 1000 }, DownloadCfgReader.readCfgSizes(app, record));
        assertArrayEquals(new long[] { 0x0102, 850, 1000 }, DownloadCfgReader.readCfgSizesWithFlags(app, record));

        // Flags 0x7 with no ranges: both readers must give null for this header.
        write(cfg, 0x7L << 48, 1000, 1000);
        assertNull(DownloadCfgReader.readCfgSizes(app, record));
        assertNull(DownloadCfgReader.readCfgSizesWithFlags(app, record));

        // what the download task writes while it runs
        HttpTask.writeCfg(cfg, 4096, 65536);
        assertArrayEquals(new long[] { 4096, 65536 }, DownloadCfgReader.readCfgSizes(app, record));
    }

    /**
     * DataOutputStream writes each value as 8 big-endian bytes, the form the readers expect.
     */
    private static void write(File file, long... values) throws Exception {
        DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
        for (long value : values) {
            out.writeLong(value);
        }
        out.close();
    }
}
