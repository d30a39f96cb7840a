/*
 * Builds intents for DownloadService and works on the download database for the UI side. A start
 * runs StartDownloadTask on the pool, or for old entries first posts OldApkPromptTask. Pause,
 * cancel and refresh go out as codes in the notify_btn_action extra, while resume sends whole
 * records. Every intent goes through startService, and file cleanup removes each file together
 * with its .cfg progress file.
 */
package cn.brivovia.game9.module.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.download.item.GameEntry;
import cn.brivovia.game9.biz.util.GameUtil;
import cn.brivovia.game9.lib.thread.ThreadPools;
import cn.brivovia.game9.model.db.DownloadRecordDao;
import cn.brivovia.game9.model.db.ServiceLocator;
import cn.brivovia.game9.model.pojo.DownloadRecord;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.system.service.DownloadService;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 界面进程一侧的下载入口：建立下载记录，向DownloadService发出开始、暂停、取消命令，删除记录和文件。
 */
public class DownloadManager2 {
    /**
     * 数据包解压路径中代表SD卡根目录的前缀
     */
    public static final Pattern SDCARD_PATTERN = Pattern.compile("^(/mnt)?/sdcard\\d?", Pattern.CASE_INSENSITIVE);

    /**
     * Looks up the DAO through ServiceLocator on every call instead of holding a reference.
     */
    static DownloadRecordDao getDao() {
        return ServiceLocator.get(DownloadRecordDao.class);
    }

    /**
     * 从列表行、详情页开始下载
     */
    public static void startDownload(GameEntry entry, boolean addQueue, Activity activity) {
        startDownload(null, entry, addQueue, null, activity);
    }

    /**
     * 开始下载一个游戏。旧版本（本轮测试已结束）的包先弹出提示，确认后再开始。
     *
     * @param addQueue 已有别的游戏在下载时排队等待
     * @param listener 下载开始（onConfirm）或无法开始（onCancel）时回调，可为null
     */
    public static void startDownload(WebView webView, GameEntry entry, boolean addQueue,
                                     OldApkActionListener listener, Activity activity) {
        if (entry == null || entry.isEmpty()) {
            return;
        }
        // Old entries are posted with ThreadPools.post instead of running on the pool. Without an
        // activity, the application context is used for the prompt.
        if (entry.isOld()) {
            Context context = activity != null ? activity : BrivoViaClientApplication.getInstance();
            ThreadPools.post(new OldApkPromptTask(entry, context, webView, addQueue, listener, activity));
            return;
        }
        ThreadPools.runOnPool(new StartDownloadTask(entry, addQueue, listener));
    }

    /**
     * 依次开始多个游戏的下载（排队）
     */
    public static void startDownloads(List entries, OldApkActionListener listener) {
        for (int i = 0; i < entries.size(); i++) {
            // Every entry is queued, and only the last one gets the listener, so only the last
            // game's start reports to it. An empty list starts nothing.
            startDownload(null, (GameEntry) entries.get(i), true, i == entries.size() - 1 ? listener : null, null);
        }
    }

    public static void pauseDownload(int gameId, String pkgName, boolean statistical) {
        sendAction(1, gameId, pkgName);
    }

    /**
     * 继续（或出错后重试）一个游戏未完成的下载
     */
    public static void resumeDownload(int gameId, String pkgName) {
        // Records come app first from getGameRecords; completed ones are skipped, so only
        // unfinished files are fetched again.
        List records = getGameRecords(gameId, pkgName);
        for (int i = 0; i < records.size(); i++) {
            DownloadRecord record = (DownloadRecord) records.get(i);
            if (record.downloadState != DownloadRecord.STATE_COMPLETE) {
                enqueueRecord(record, false);
            }
        }
    }

    /**
     * 用户重试后，去掉下载失败的通知
     */
    public static void notifyRetry(int gameId, String pkgName) {
        // Cancels by the hashCode of the joined id and package text, so it removes only a
        // notification posted under that same id.
        BrivoViaClientApplication.getInstance().getNotificationManager()
                .cancel(GameUtil.joinIdAndText(gameId, pkgName).hashCode());
    }

    /**
     * 暂停全部下载（退出客户端且不保留下载时）
     */
    public static void refresh(boolean isExit, boolean isInWifi) {
        BrivoViaClientApplication app = BrivoViaClientApplication.getInstance();
        Intent intent = new Intent(app, DownloadService.class);
        intent.putExtra("notify_btn_action", 7);
        intent.putExtra("isExit", isExit);
        intent.putExtra("isInWifi", isInWifi);
        startService(intent);
    }

    public static boolean hasDownloadingTasks() {
        List records = getDao().getDownloadingRecords();
        // A null list from the DAO counts as no downloads.
        return records != null && !records.isEmpty();
    }

    /**
     * 正在进行的下载任务：{"tasks":[{gameId, pkgName, state, downloadedBytes, fileSize}]}
     */
    public static JSONObject getStateJson() throws org.json.JSONException {
        JSONArray tasks = new JSONArray();
        List records = getDao().getDownloadingRecords();
        for (int i = 0; records != null && i < records.size(); i++) {
            DownloadRecord record = (DownloadRecord) records.get(i);
            // Only app records are reported and data package records are skipped, so fileSize is
            // the installer package's own length.
            if (record.type != DownloadRecord.APP_TYPE) {
                continue;
            }
            JSONObject task = new JSONObject();
            task.put("gameId", record.gameId);
            task.put("pkgName", record.pkgName);
            task.put("state", record.downloadState);
            task.put("downloadedBytes", record.downloadedBytes);
            task.put("fileSize", record.fileLength);
            tasks.put(task);
        }
        JSONObject json = new JSONObject();
        json.put("tasks", tasks);
        return json;
    }

    /**
     * 停止下载并删除记录和已下载的文件
     */
    public static void deleteRecord(DownloadRecord record, boolean deleteFile) {
        if (record == null) {
            return;
        }
        // The stop command is sent before DeleteRecordTask is queued. Both are asynchronous, so
        // the service may still be stopping when the task runs.
        sendAction(6, record.gameId, record.pkgName);
        ThreadPools.runOnPool(new DeleteRecordTask(record, deleteFile));
    }

    /**
     * 安装包已被删除（安装包管理）后去掉对应的下载记录
     */
    public static void remove(DownloadRecord record, boolean deleteFile) {
        deleteRecord(record, deleteFile);
    }

    /**
     * 删除一个游戏的安装包、数据包及其进度文件
     */
    public static void removeRecordFiles(DownloadRecord record) {
        // When the database has no records for the game, the passed record alone is used, so its
        // files are still deleted.
        List records = getGameRecords(record.gameId, record.pkgName);
        if (records.isEmpty()) {
            records.add(record);
        }
        for (int i = 0; i < records.size(); i++) {
            String path = ((DownloadRecord) records.get(i)).appDestPath;
            if (path != null) {
                new File(path).delete();
                // The .cfg beside each file is HttpTask's progress file and is removed with it.
                new File(path + ".cfg").delete();
            }
        }
    }

    /**
     * 删除一个游戏的下载记录
     *
     * @param deleteIcon 同时删除下载的图标
     */
    public static void removeRecord(DownloadRecord record, boolean deleteIcon) {
        // Deletes every record of the game, app and data packages alike, matched by id and
        // package.
        getDao().deleteGameRecords(record.gameId, record.pkgName);
        if (deleteIcon && record.appIconDestPath != null) {
            new File(record.appIconDestPath).delete();
        }
        Logger.debug("removeRecord %d %s", record.gameId, record.pkgName);
    }

    /**
     * 游戏安装完成：keepFile为false时删除安装包（自动删除安装包的设置）
     */
    public static void handleInstalledRecord(DownloadRecord record, boolean keepFile) {
        // Nothing is deleted when keepFile is true or the record has no file path.
        if (!keepFile && record.appDestPath != null) {
            new File(record.appDestPath).delete();
            new File(record.appDestPath + ".cfg").delete();
        }
    }

    /**
     * 一个游戏的安装包和数据包记录，安装包在前
     */
    static List getGameRecords(int gameId, String pkgName) {
        List result = new ArrayList();
        for (Iterator it = getDao().loadRecords().values().iterator(); it.hasNext(); ) {
            DownloadRecord record = (DownloadRecord) it.next();
            // String.valueOf turns a null pkgName into the text "null" before the comparison.
            if (record.gameId == gameId && String.valueOf(pkgName).equals(record.pkgName)) {
                if (record.type == DownloadRecord.APP_TYPE) {
                    // App records are inserted at index 0 and data packages are appended, so
                    // callers handle the installer package first.
                    result.add(0, record);
                } else {
                    result.add(record);
                }
            }
        }
        return result;
    }

    static void enqueueRecord(DownloadRecord record, boolean addQueue) {
        BrivoViaClientApplication app = BrivoViaClientApplication.getInstance();
        Intent intent = new Intent(app, DownloadService.class);
        intent.putExtra("downloadRecord", record);
        intent.putExtra("addQueue", addQueue);
        startService(intent);
    }

    /**
     * Identifies the game by id and package name only, unlike enqueueRecord, which sends a full
     * record.
     */
    private static void sendAction(int action, int gameId, String pkgName) {
        BrivoViaClientApplication app = BrivoViaClientApplication.getInstance();
        Intent intent = new Intent(app, DownloadService.class);
        intent.putExtra("notify_btn_action", action);
        intent.putExtra("gameId", gameId);
        intent.putExtra("pkgName", pkgName);
        startService(intent);
    }

    private static void startService(Intent intent) {
        try {
            // A RuntimeException from starting the service is logged and swallowed, so callers
            // never learn that the command was not delivered.
            BrivoViaClientApplication.getInstance().startService(intent);
        } catch (RuntimeException e) {
            Logger.error(e);
        }
    }
}
