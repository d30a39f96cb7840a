/*
 * Handles post-download work as a process-wide singleton. extractDataPackages finds a game's
 * finished data package records and marks each one extracting. It unzips each with progress
 * messages to the back process, sets it back to complete and stores a per-package extracted flag
 * in the app prefs. updateRecordState is the one path that moves a record to complete, with or
 * without the extract error, through DownloadRecordDao. isSameApk compares two files by length,
 * then MD5.
 */
package cn.brivovia.game9.biz.download.impl;

import android.os.Bundle;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.packagestate.DownloadStateHelper;
import cn.brivovia.game9.model.db.DownloadRecordDao;
import cn.brivovia.game9.model.db.ServiceLocator;
import cn.brivovia.game9.model.pojo.DownloadRecord;
import cn.brivovia.game9.module.ipc.BackProcMessenger;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.module.message.EventType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 下载完成后的处理：把游戏的数据包解压到其安装路径，记录安装/解压后的状态。
 */
public class DownloadTaskManager {
    private static DownloadTaskManager instance;

    final BrivoViaClientApplication app;
    final DownloadRecordDao statReporter;

    private DownloadTaskManager() {
        app = BrivoViaClientApplication.getInstance();
        statReporter = ServiceLocator.get(DownloadRecordDao.class);
    }

    /**
     * The method is synchronized so concurrent first calls create only one instance.
     */
    public static synchronized DownloadTaskManager getInstance() {
        if (instance == null) {
            instance = new DownloadTaskManager();
        }
        return instance;
    }

    /**
     * 两个apk文件的长度和MD5是否相同
     */
    static boolean isSameApk(DownloadTaskManager owner, String installedPath, String downloadedPath) {
        if (installedPath == null || downloadedPath == null) {
            return false;
        }
        File installed = new File(installedPath);
        File downloaded = new File(downloadedPath);
        // Length is compared first, so files of different size are rejected without being read.
        if (!installed.exists() || !downloaded.exists() || installed.length() != downloaded.length()) {
            return false;
        }
        byte[] a = md5(installed);
        byte[] b = md5(downloaded);
        // A failed hash of either file gives null, which makes the result false; isEqual also
        // returns false for a null second digest.
        return a != null && MessageDigest.isEqual(a, b);
    }

    private static byte[] md5(File file) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buf = new byte[16 * 1024];
            int n;
            // The file is read in 16 KB chunks, so any file size hashes in constant memory.
            while ((n = in.read(buf)) > 0) {
                digest.update(buf, 0, n);
            }
            return digest.digest();
        } catch (Exception e) {
            // Any read or digest error is logged and reported as null.
            Logger.error(e);
            return null;
        } finally {
            cn.brivovia.game9.lib.io.IoUtils.closeQuietly(in);
        }
    }

    /**
     * 记录回到"已下载"状态。
     *
     * @param notify        通知界面
     * @param extractFailed 数据包解压失败（错误400）
     */
    void updateRecordState(DownloadRecord record, boolean notify, boolean extractFailed) {
        record.downloadState = DownloadRecord.STATE_COMPLETE;
        record.errorState = extractFailed ? DownloadRecord.ERROR_STATE_EXTRACT_FAILED : DownloadRecord.ERROR_STATE_NO_ERROR;
        // App records are updated by game id and package name, while other records are updated by
        // their record id.
        if (record.type == DownloadRecord.APP_TYPE) {
            statReporter.updateGameState(record.gameId, record.pkgName, -1L, -1L, record.downloadState, record.errorState);
        } else {
            statReporter.updateRecordState(record.id, -1L, -1L, record.downloadState, record.errorState);
        }
        if (notify) {
            // The event ordinal goes to the back process with the record as payload.
            BackProcMessenger.send(extractFailed ? EventType.DOWNLOAD_EVENT_ERROR.ordinal()
                    : EventType.DOWNLOAD_EVENT_COMPLETE.ordinal(), record);
        }
    }

    /**
     * 解压游戏已下载完的数据包。
     *
     * @param record 游戏的安装包记录
     * @return 没有数据包或全部解压成功
     */
    public boolean extractDataPackages(DownloadRecord record) {
        for (Iterator it = statReporter.loadRecords().values().iterator(); it.hasNext(); ) {
            DownloadRecord packet = (DownloadRecord) it.next();
            // Only complete packet records of the same game and package are extracted;
            // String.valueOf keeps a null package name from throwing.
            if (packet.type != DownloadRecord.PACKET_TYPE || packet.gameId != record.gameId
                    || !String.valueOf(record.pkgName).equals(packet.pkgName)
                    || packet.downloadState != DownloadRecord.STATE_COMPLETE) {
                continue;
            }
            // The packet is marked extracting and announced before the unzip starts, so listeners
            // see that state while it runs.
            packet.downloadState = DownloadRecord.STATE_EXTRACTING;
            statReporter.updateRecordState(packet.id, -1L, -1L, packet.downloadState);
            BackProcMessenger.send(EventType.PACKAGE_START_EXTRACTING_DATA_PACKAGE.ordinal(), packet);
            DownloadStateHelper.notifyDownloadState(packet, "");
            try {
                unzip(packet);
                // After success the packet returns to complete with no error and no notification
                // of its own. The pref flag keyed by package name marks it as extracted.
                updateRecordState(packet, false, false);
                app.getPrefs().edit().putBoolean("pref_extracted_data_package_" + packet.pkgName, true).commit();
                BackProcMessenger.send(EventType.PACKAGE_CLEAR_INSTALLING_OR_EXTRACTING_STATE.ordinal(), packet);
            } catch (IOException e) {
                Logger.error(e);
                updateRecordState(packet, false, true);
                updateRecordState(record, true, true);
                return false;
            }
        }
        // A record left failed by an earlier call is cleared and announced complete once every
        // packet extracts. A record that never failed gets no event here.
        if (record.errorState == DownloadRecord.ERROR_STATE_EXTRACT_FAILED) {
            updateRecordState(record, true, false);
        }
        return true;
    }

    private void unzip(DownloadRecord packet) throws IOException {
        // The packet's versionUpdateDesc serves as the destination directory, and appDestPath as
        // the archive.
        File destDir = new File(packet.versionUpdateDesc);
        // The trailing separator stops a sibling directory such as game2 from passing the prefix
        // test meant for game.
        String destRoot = destDir.getCanonicalPath() + File.separator;
        ZipFile zip = new ZipFile(packet.appDestPath);
        try {
            long total = 0;
            for (Enumeration entries = zip.entries(); entries.hasMoreElements(); ) {
                // The first pass totals the uncompressed sizes for progress; an unknown size,
                // reported as -1, counts as 0.
                total += Math.max(0, ((ZipEntry) entries.nextElement()).getSize());
            }
            long done = 0;
            int lastProgress = -1;
            byte[] buf = new byte[16 * 1024];
            for (Enumeration entries = zip.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                File target = new File(destDir, entry.getName());
                // An entry whose name resolves outside the destination, for example through ..
                // segments, aborts the whole extraction with an IOException. The caller treats
                // that as failure, and files already written stay in place.
                if (!target.getCanonicalPath().startsWith(destRoot)) {
                    throw new IOException("entry outside target: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Parent folders are created even when the archive lists no directory entry for
                // them.
                target.getParentFile().mkdirs();
                InputStream in = zip.getInputStream(entry);
                OutputStream out = new FileOutputStream(target);
                try {
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                        done += n;
                        // This is the percent of total bytes written so far; it stays 0 when every
                        // size was unknown.
                        int progress = total > 0 ? (int) (done * 100 / total) : 0;
                        // At most one message is sent per 5 percent band. lastProgress starts at
                        // -1, and -1/5 is 0 in integer division, so 0 to 4 percent send nothing
                        // and the first message comes at 5.
                        if (progress / 5 != lastProgress / 5) {
                            lastProgress = progress;
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("download_record", packet);
                            bundle.putInt("progress", progress);
                            BackProcMessenger.send(EventType.PACKAGE_EXTRACTING_DATA_PACKAGE.ordinal(), bundle);
                        }
                    }
                } finally {
                    // Each entry's streams close even when a write fails, before the exception
                    // passes through the outer finally that closes the archive.
                    cn.brivovia.game9.lib.io.IoUtils.closeQuietly(out);
                    cn.brivovia.game9.lib.io.IoUtils.closeQuietly(in);
                }
            }
        } finally {
            zip.close();
        }
    }
}
