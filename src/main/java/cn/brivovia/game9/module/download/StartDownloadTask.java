/*
 * Starts or resumes the download of one game. It finds the game's existing record, then either
 * reuses that game's unfinished records or replaces them with freshly built ones written to the
 * database. Every unfinished record is then queued with DownloadManager2 and the app icon is
 * fetched. The outcome reaches the optional listener through ListenerTask: onConfirm when records
 * exist, onCancel when none could be obtained.
 */
package cn.brivovia.game9.module.download;

import cn.brivovia.game9.api.request.ApiClient;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.download.item.GameEntry;
import cn.brivovia.game9.biz.stat.StatHelper;
import cn.brivovia.game9.lib.thread.ThreadPools;
import cn.brivovia.game9.model.db.DownloadRecordDao;
import cn.brivovia.game9.model.pojo.DownloadRecord;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.module.message.EventType;

import java.io.File;
import java.util.List;

/**
 * 开始下载：同一版本未完成的记录继续下载，否则删除旧记录、按游戏信息建立新记录写入数据库，
 * 然后把每条记录交给DownloadService，并下载图标。
 */
final class StartDownloadTask implements Runnable {
    final GameEntry entry;
    final boolean addQueue;
    final OldApkActionListener listener;

    StartDownloadTask(GameEntry entry, boolean addQueue, OldApkActionListener listener) {
        this.entry = entry;
        this.addQueue = addQueue;
        this.listener = listener;
    }

    @Override
    public void run() {
        BrivoViaClientApplication app = BrivoViaClientApplication.getInstance();
        DownloadRecordDao dao = DownloadManager2.getDao();
        DownloadRecord old = entry.getDownloadRecord();
        // The entry's own record wins; the database is queried only when the entry has none.
        if (old == null) {
            old = dao.queryRecord(entry.getGameId(), entry.getPackageName());
        }
        List records = null;
        // Resume needs matching versions and an unfinished download: old versionCode 5 with entry
        // versionCode 5 reuses the records, while entry versionCode 6, or a completed old
        // download, rebuilds them.
        if (old != null && old.versionCode == entry.getVersionCode()
                && old.downloadState != DownloadRecord.STATE_COMPLETE) {
            records = DownloadManager2.getGameRecords(old.gameId, old.pkgName);
        } else {
            // The entry's record is cleared before building and put back when building throws or
            // returns null, so a failed build leaves the entry as it was.
            entry.setDownloadRecord(null);
            try {
                records = entry.buildDownloadRecords();
            } catch (RuntimeException e) {
                Logger.error(e);
            }
            if (records == null) {
                entry.setDownloadRecord(old);
            } else if (old != null) {
                // The old files and row are removed only after new records were built.
                DownloadManager2.removeRecordFiles(old);
                DownloadManager2.removeRecord(old, false);
            }
            for (int i = 0; records != null && i < records.size(); i++) {
                DownloadRecord record = (DownloadRecord) records.get(i);
                // Each new record is stamped with the current time before it is inserted and
                // announced as a new download task.
                record.timestamp = System.currentTimeMillis();
                dao.insertRecord(record);
                app.getEventCenter().post(EventType.DOWNLOAD_EVENT_NEW_DOWNLOAD_TASK, record);
            }
        }
        if (records == null || records.isEmpty()) {
            app.showAnimationsToast("启动下载任务失败.", null, 0, 0);
            if (listener != null) {
                ThreadPools.post(new ListenerTask(listener, entry, false));
            }
            return;
        }
        // The first record becomes the entry's record and the source of the icon download.
        entry.setDownloadRecord((DownloadRecord) records.get(0));
        if (entry.getStatInfo() != null) {
            StatHelper.sendObjectStat(entry.getStatInfo(), "btn_down", "ad_down");
        }
        downloadIcon((DownloadRecord) records.get(0));
        for (int i = 0; i < records.size(); i++) {
            DownloadRecord record = (DownloadRecord) records.get(i);
            // Records already complete, which can occur among resumed ones, are not queued again.
            if (record.downloadState != DownloadRecord.STATE_COMPLETE) {
                DownloadManager2.enqueueRecord(record, addQueue);
            }
        }
        if (listener != null) {
            ThreadPools.post(new ListenerTask(listener, entry, true));
        }
    }

    /**
     * Nothing is fetched when the icon url is empty, no destination is set or the icon file
     * already exists; the download goes to a .tmp file beside the destination, which is deleted
     * once downloadToFile returns.
     */
    private static void downloadIcon(DownloadRecord record) {
        if (record.appIconUrl == null || record.appIconUrl.length() == 0 || record.appIconDestPath == null
                || new File(record.appIconDestPath).exists()) {
            return;
        }
        File tmp = new File(record.appIconDestPath + ".tmp");
        ApiClient.downloadToFile(record.appIconUrl, tmp, new IconDownloadCallback(record, tmp.getAbsolutePath()));
        tmp.delete();
    }

    /**
     * Carries the result to the listener: started true calls onConfirm, false calls onCancel.
     */
    static final class ListenerTask implements Runnable {
        final OldApkActionListener listener;
        final GameEntry entry;
        final boolean started;

        ListenerTask(OldApkActionListener listener, GameEntry entry, boolean started) {
            this.listener = listener;
            this.entry = entry;
            this.started = started;
        }

        @Override
        public void run() {
            if (started) {
                listener.onConfirm(entry);
            } else {
                listener.onCancel(entry);
            }
        }
    }
}
