/*
 * Connects list rows (GameEntry) to their download records and starts the next step for a row.
 * prepare and prepareAll attach records before display, and loadDownloadItems builds the
 * download-manager rows. performAction hands a finished download to InstallTask on the pool, which
 * re-extracts data packages when needed and then calls the installer.
 */
package cn.brivovia.game9.module.download;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.download.impl.DownloadTaskManager;
import cn.brivovia.game9.biz.download.item.GameEntry;
import cn.brivovia.game9.biz.stat.StatManager;
import cn.brivovia.game9.biz.util.GameUtil;
import cn.brivovia.game9.lib.thread.ThreadPools;
import cn.brivovia.game9.model.pojo.DownloadRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 列表行上的下载操作：把数据库中的下载记录关联到行数据，继续下载，安装或重新解压。
 */
public class DownloadActionHelper {

    /**
     * 把游戏的下载记录（如有）关联到该行
     */
    public static void prepare(GameEntry entry) {
        if (entry == null || entry.isEmpty()) {
            return;
        }
        // Matches on both game id and package name; a row with no record is left unchanged.
        DownloadRecord record = DownloadManager2.getDao().queryRecord(entry.getGameId(), entry.getPackageName());
        if (record != null) {
            entry.setDownloadRecord(record);
        }
    }

    /**
     * 一次查询，为多行关联下载记录
     */
    public static void prepareAll(List entries) {
        if (entries == null || entries.isEmpty()) {
            return;
        }
        int[] gameIds = new int[entries.size()];
        for (int i = 0; i < entries.size(); i++) {
            gameIds[i] = ((GameEntry) entries.get(i)).getGameId();
        }
        // One DAO call covers all ids, and the result is keyed by Integer game id.
        Map records = DownloadManager2.getDao().getRecordsByGameIds(gameIds);
        for (int i = 0; i < entries.size(); i++) {
            GameEntry entry = (GameEntry) entries.get(i);
            DownloadRecord record = (DownloadRecord) records.get(Integer.valueOf(entry.getGameId()));
            // A record is attached only when its package name equals the row's, so a record stored
            // under the same id for another package is ignored.
            if (record != null && String.valueOf(entry.getPackageName()).equals(record.pkgName)) {
                entry.setDownloadRecord(record);
            }
        }
    }

    public static void resumeDownload(DownloadRecord record) {
        if (record != null) {
            DownloadManager2.resumeDownload(record.gameId, record.pkgName);
        }
    }

    /**
     * 已下载完的游戏：数据包解压失败（400）时重新解压，然后安装；否则直接安装
     */
    public static void performAction(DownloadRecord record, String statTag) {
        if (record == null) {
            return;
        }
        // The stat line joins its fields with backticks, so tag list and id 42 give
        // btn_install`list`42`.
        StatManager.getInstance().addStat("btn_install`" + statTag + "`" + record.gameId + "`");
        ThreadPools.runOnPool(new InstallTask(record));
    }

    /**
     * 下载管理列表的行：每个游戏一行（安装包记录，进度含数据包），新的在前；已有的行对象继续使用
     */
    public static List<GameEntry> loadDownloadItems(Map existingItems) {
        List<GameEntry> items = new ArrayList<GameEntry>();
        Map<String, DownloadRecord> apps = new HashMap<String, DownloadRecord>();
        List packets = new ArrayList();
        // First pass: each app record becomes one row, reusing the caller's row object when its
        // id-and-package key is already in existingItems. All other records are set aside as
        // packets.
        for (Iterator it = DownloadManager2.getDao().loadRecords().values().iterator(); it.hasNext(); ) {
            DownloadRecord record = (DownloadRecord) it.next();
            if (record.type == DownloadRecord.APP_TYPE) {
                apps.put(GameUtil.joinIdAndText(record.gameId, record.pkgName), record);
                GameEntry entry = existingItems != null
                        ? (GameEntry) existingItems.get(GameUtil.joinIdAndText(record.gameId, record.pkgName)) : null;
                if (entry == null) {
                    entry = GameEntry.fromDownloadRecord(record);
                } else {
                    entry.setDownloadRecord(record);
                }
                items.add(entry);
            } else {
                packets.add(record);
            }
        }
        // The second pass runs after all app records are known, because a packet can be iterated
        // before its app record. Each packet's bytes are added to its app record, so an app at
        // 40/100 MB plus a packet at 10/300 MB shows 50/400 MB. A packet with no app record adds
        // nothing.
        for (int i = 0; i < packets.size(); i++) {
            DownloadRecord packet = (DownloadRecord) packets.get(i);
            DownloadRecord app = apps.get(GameUtil.joinIdAndText(packet.gameId, packet.pkgName));
            if (app != null) {
                app.downloadedBytes += packet.downloadedBytes;
                app.fileLength += packet.fileLength;
            }
        }
        return items;
    }

    static final class InstallTask implements Runnable {
        final DownloadRecord record;

        InstallTask(DownloadRecord record) {
            this.record = record;
        }

        @Override
        public void run() {
            // If an earlier extraction failed, extraction is tried again first, and installation
            // is skipped when it fails again. All other records go straight to the installer.
            if (record.errorState == DownloadRecord.ERROR_STATE_EXTRACT_FAILED
                    && !DownloadTaskManager.getInstance().extractDataPackages(record)) {
                return;
            }
            BrivoViaClientApplication.getInstance().getInstaller().install(record);
        }
    }
}
