/*
 * Reads the .apk.cfg file kept beside a record's apk and derives sizes from it. The file is
 * treated as big-endian 64-bit words. Word 0 holds a segment count in its low 8 bits, word 1 is
 * returned unchanged, and word 2 is a total size. From word 3 on, each segment takes a pair of
 * words, and the pair's difference is subtracted from the total. Both methods return null when the
 * apk dir or the file is missing, when the count is 0, or when reading throws.
 */
package cn.brivovia.game9.module.download;

import android.content.Context;

import cn.brivovia.game9.biz.util.GameUtil;
import cn.brivovia.game9.lib.util.IoUtils;
import cn.brivovia.game9.model.pojo.DownloadRecord;
import cn.brivovia.game9.module.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.nio.LongBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

/**
 * 读取配置文件
 * <br/>
 */
public class DownloadCfgReader {
    /**
     * <p>给你一个下载任务，我帮你把.apk.cfg读取到!</p>
     */
    public static long[] readCfgSizes(Context context, DownloadRecord record) {
        File apkPath = GameUtil.getApkDir(context);
        // A null apk dir skips all reading and yields null.
        if (apkPath != null) {
            String apkDir = apkPath.toString();
            // The name is package, version code and record id, for example pkg.5_12.apk.cfg for
            // version 5 and id 12; both methods must build it identically.
            String cfgFileName = IoUtils.newStringBuilder()
                    .append(apkDir)
                    .append('/')
                    .append(record.pkgName)
                    .append('.')
                    .append(record.versionCode)
                    .append('_')
                    .append(record.id)
                    .append(".apk.cfg").toString();
            File cfgFile = new File(cfgFileName);
            if (cfgFile.exists()) {
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(cfgFileName);
                    FileChannel channel = fis.getChannel();
                    // The whole file is mapped read-only. An empty file has no index 0, so get(0)
                    // throws, and the catch leads to a null return; a file too short for its pairs
                    // ends the same way.
                    MappedByteBuffer mbBuffer = channel.map(
                            FileChannel.MapMode.READ_ONLY, 0, cfgFile.length());
                    LongBuffer longBuffer = mbBuffer.asLongBuffer();
                    // Only the low byte counts, so at most 255 segments are read; a word 0 of
                    // 0x0102 gives a count of 2.
                    int count = ((int) longBuffer.get(0)) & 0xFF;
                    if (count > 0) {
                        long totalSize = longBuffer.get(2);
                        long diff = 0;
                        for (int i = 0; i < count; i++) {
                            // Segment i uses words 3+2i and 4+2i. For example, a total of 1000
                            // with pairs (0,100) and (500,650) gives 1000-100-150 = 750, returned
                            // as {750, word 1}.
                            diff = longBuffer.get(3 + i * 2 + 1)
                                    - longBuffer.get(3 + i * 2);
                            totalSize -= diff;
                        }

                        return new long[]{
                                totalSize, longBuffer.get(1),
                        };
                    }
                } catch (Exception e) {
                    Logger.error(e);
                } finally {
                    // The finally block closes the stream on every path, including the return from
                    // inside try.
                    cn.brivovia.game9.lib.io.IoUtils.closeQuietly(fis);
                }
            }
        }

        return null;
    }

    /**
     * 与readCfgSizes相同，结果前附加头部高16位的标志
     */
    public static long[] readCfgSizesWithFlags(Context context, DownloadRecord record) {
        File apkPath = GameUtil.getApkDir(context);
        if (apkPath != null) {
            String apkDir = apkPath.toString();
            String cfgFileName = IoUtils.newStringBuilder()
                    .append(apkDir)
                    .append('/')
                    .append(record.pkgName)
                    .append('.')
                    .append(record.versionCode)
                    .append('_')
                    .append(record.id)
                    .append(".apk.cfg").toString();
            File cfgFile = new File(cfgFileName);
            // Unlike readCfgSizes, an empty file is rejected here before mapping.
            if (cfgFile.exists() && cfgFile.length() > 0) {
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(cfgFileName);
                    FileChannel channel = fis.getChannel();
                    MappedByteBuffer mbBuffer = channel.map(
                            FileChannel.MapMode.READ_ONLY, 0, cfgFile.length());
                    LongBuffer longBuffer = mbBuffer.asLongBuffer();
                    long head1 = longBuffer.get(0);
                    int count = ((int) head1) & 0xFF;
                    if (count > 0) {
                        // Both masks apply to the same shift, so together they keep bits 48 to 63
                        // of word 0. For example, 0x0005000000000002 gives flags 5 and count 2.
                        int flags = ((int) (head1 >> 48) & 0XFF) | ((int) (head1 >> 48) & 0XFF00);
                        long totalSize = longBuffer.get(2);
                        long diff = 0;
                        for (int i = 0; i < count; i++) {
                            diff = longBuffer.get(3 + i * 2 + 1)
                                    - longBuffer.get(3 + i * 2);
                            totalSize -= diff;
                        }

                        // The result is {flags, remaining size, word 1}, one element longer than
                        // readCfgSizes returns, with flags widened to long.
                        return new long[]{
                                flags, totalSize, longBuffer.get(1),
                        };
                    }
                } catch (Exception e) {
                    Logger.error(e);
                } finally {
                    cn.brivovia.game9.lib.io.IoUtils.closeQuietly(fis);
                }
            }
        }

        return null;
    }
}
