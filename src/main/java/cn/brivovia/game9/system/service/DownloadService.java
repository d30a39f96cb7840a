/*
 * Runs game downloads as an Android service: start intents and public calls become tasks posted to
 * one serial worker thread, which adds, starts, pauses, cancels and syncs downloads in the order
 * they were posted. Records are grouped per game under a key built from the game id and package
 * name. Each record maps by id to an HttpTask in activeTasks, or in pendingTasks when it is
 * stopped but kept for reuse. State changes are persisted through the download DAO, and pause,
 * wait and start also announce them through DownloadStateHelper. Each game has one progress
 * notification whose id is its key's hash. Losing WIFI pauses active downloads so they wait for
 * WIFI; regaining it rechecks tasks and resyncs.
 */
package cn.brivovia.game9.system.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcelable;

import cn.brivovia.game9.R;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.download.impl.DownloadTaskManager;
import cn.brivovia.game9.biz.packagestate.DownloadStateHelper;
import cn.brivovia.game9.biz.pullup.QuickDownloadManager;
import cn.brivovia.game9.biz.stat.StatManager;
import cn.brivovia.game9.biz.util.GameUtil;
import cn.brivovia.game9.lib.net.NetworkState;
import cn.brivovia.game9.lib.net.NetworkMonitor;
import cn.brivovia.game9.lib.thread.SerialTaskThread;
import cn.brivovia.game9.lib.util.IoUtils;
import cn.brivovia.game9.model.db.DownloadRecordDao;
import cn.brivovia.game9.model.db.ServiceLocator;
import cn.brivovia.game9.model.pojo.DownloadRecord;
import cn.brivovia.game9.module.download.DownloadHelper;
import cn.brivovia.game9.module.download.HttpDownloadManager;
import cn.brivovia.game9.module.download.HttpTask;
import cn.brivovia.game9.module.download.NotificationBuilder;
import cn.brivovia.game9.module.ipc.BackProcMessenger;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.module.message.Message2;
import cn.brivovia.game9.module.message.MessageListener;
import cn.brivovia.game9.module.message.EventType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONObject;

/**
 * 客户端的下载服务。
 */
@SuppressLint("DefaultLocale")
public class DownloadService extends Service implements MediaPlayer.OnCompletionListener, MessageListener {

    /**
     * Set in onCreate and cleared at the start of onDestroy, so it is null whenever the service is
     * not running.
     */
    public static DownloadService instance;

    BrivoViaClientApplication app;
    /**
     * 正在下载的任务。
     */
    final Map<Integer, HttpTask> activeTasks = new ConcurrentHashMap<Integer, HttpTask>(16, 0.9f, 1);
    /**
     * 等待下载的任务
     */
    final Map<Integer, HttpTask> pendingTasks = new ConcurrentHashMap<Integer, HttpTask>(16, 0.9f, 1);
    /**
     * 下载记录。
     */
    final Map<String, List<DownloadRecord>> recordGroups = new ConcurrentHashMap<String, List<DownloadRecord>>(16, 0.9f, 1);
    /**
     * 下载状态的Key列表。（线程安全）
     */
    final ConcurrentLinkedQueue<String> waitingKeys = new ConcurrentLinkedQueue<String>();
    /**
     * 下载组列表
     */
    final Map<String, List<DownloadRecord>> queuedGroups = new ConcurrentHashMap<String, List<DownloadRecord>>(16, 0.9f, 1);
    /**
     * 弹出的下载窗口。
     */
    final Map<Integer, Notification> notifications = new ConcurrentHashMap<Integer, Notification>(16, 0.9f, 1);
    /**
     * 下载客户端。
     */
    private HttpDownloadManager taskManager;

    /**
     * Resolved from ServiceLocator in onCreate; pause, wait, start, stop and cancel write bytes,
     * length and state through updateGameState for type 0 records and through updateRecordState by
     * record id otherwise.
     */
    DownloadRecordDao downloadDao;
    /**
     * Receives the Enqueue, Sync, PauseAll, DownloadGame and CancelDownload tasks in posting
     * order; started at the end of onCreate and started again from onStartCommand if found not
     * alive.
     */
    private final SerialTaskThread worker = new SerialTaskThread();
    /**
     * 当前网络状态。
     */
    private NetworkState networkType = NetworkState.UNAVAILABLE;

    @Override
    public void onCreate() {
        Logger.info("");
        instance = this;
        app = BrivoViaClientApplication.getInstance();
        downloadDao = ServiceLocator.get(DownloadRecordDao.class);
        taskManager = new HttpDownloadManager(cn.brivovia.game9.lib.datadroid.util.UserAgentBuilder.build(this), 6);
        // Reading the state just before onNetworkChanged makes its old and new values match, so
        // that call normally takes neither the WIFI-gained nor the WIFI-lost branch; the explicit
        // WIFI check below covers start-up instead.
        networkType = NetworkMonitor.getNetworkType();
        // 初始化网络。
        onNetworkChanged();
        if (networkType == NetworkState.WIFI) {
            DownloadHelper.checkTasks();
            // 同步数据。
            syncDownloads();
        }
        // Registered here and removed in onDestroy; onMessage reacts only to
        // NETWORK_STATE_CHANGED.
        app.getEventCenter().addListener(EventType.NETWORK_STATE_CHANGED, this);

        worker.start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns a bare Binder that exposes no service calls; work reaches the service through
        // start intents or direct calls on the instance.
        return new Binder();
    }

    @Override
    public synchronized int onStartCommand(Intent intent, int flags, int startId) {
        // The method is synchronized so two start commands cannot both see a dead worker and both
        // try to start it.
        if (!worker.isAlive()) {
            worker.start();
        }
        Logger.debug("");
        if (intent != null) {
            // A parcelled record under downloadRecord takes priority; only intents without one are
            // treated as notification button presses.
            if (intent.hasExtra("downloadRecord")) {
                DownloadRecord record = (DownloadRecord) intent.getParcelableExtra("downloadRecord");
                boolean addQueue = intent.getBooleanExtra("addQueue", false);
                enqueue(record, addQueue);
            } else if (intent.hasExtra("notify_btn_action")) {
                handleNotifyAction(intent);
            }
        }
        // START_NOT_STICKY: after killing the service the system does not recreate it on its own
        // unless new start intents are pending.
        return START_NOT_STICKY;
    }

    /**
     * Dispatches a notification button by its notify_btn_action code: 1 downloads the game, 2 and
     * 3 go to DownloadHelper.handleButtonAction, 4 and 5 record a stat and install the stored
     * record if one exists, 6 cancels, 7 pauses everything; any other code, including the
     * missing-extra default 0, does nothing.
     */
    private void handleNotifyAction(Intent intent) {
        // Absent extras give gameId -1 and pkgName null, which are passed on unchecked.
        int gameId = intent.getIntExtra("gameId", -1);
        String pkgName = intent.getStringExtra("pkgName");
        switch (intent.getIntExtra("notify_btn_action", 0)) {
            case 1:
                downloadGameSimple(gameId, pkgName, true, false);
                break;
            case 2:
            case 3:
                DownloadHelper.handleButtonAction(gameId, pkgName);
                break;
            case 4:
            case 5:
                StatManager.getInstance().addStat(gameId + "`");
                DownloadRecord record = this.downloadDao.queryRecord(gameId, pkgName);
                if (record != null) {
                    app.getInstaller().install(record);
                }
                break;
            case 6:
                cancelDownload(gameId, pkgName);
                break;
            case 7:
                // Without extras this is an exit pause (isExit true) that does not wait for WIFI
                // (isInWifi false).
                pauseAll(intent.getBooleanExtra("isExit", true), intent.getBooleanExtra("isInWifi", false));
                break;
        }
    }

    @Override
    public void onDestroy() {
        Logger.debug("");
        instance = null;
        // pauseAll only posts a PauseAllTask, so it is queued before the executor shutdown and the
        // worker wake-up that follow.
        pauseAll(true, true);
        // Tells the other process over BackProcMessenger that the download service is going away,
        // with no payload.
        BackProcMessenger.sendMessage(EventType.DOWNLOADED_SERVICE_KILLED.ordinal(), (Parcelable) null);
        app.getEventCenter().removeListener(EventType.NETWORK_STATE_CHANGED, this);

        taskManager.shutdownExecutor();
        worker.wakeUp();
    }

    // 将下载任务放入下载队列
    public void enqueue(DownloadRecord record, boolean addQueue) {
        // The record and addQueue flag go to EnqueueTask unchanged; nothing is processed during
        // this call, only later on the worker.
        worker.enqueue(new EnqueueTask(this, record, addQueue));
    }

    // 同步下载数据
    final void syncDownloads() {
        worker.enqueue(new SyncDownloadsTask(this));
    }

    /**
     * Files a record under its game key, creating the group on first use, and starts it unless a
     * record with the same id is already there or its downloadState is 3. Type 0 records pass
     * their own appName as the notifier's app key; other types pass the first record's name in the
     * group, so one game's records share one.
     */
    final void addDownloadRecord(DownloadRecord record) {
        String key = GameUtil.joinIdAndText(record.gameId, record.pkgName);
        ArrayList group = (ArrayList) recordGroups.get(key);
        if (group == null) {
            group = new ArrayList();
            recordGroups.put(key, group);
        }
        // 去除重复的记录。
        if (!containsRecord(group, record)) {
            group.add(record);
            // 状态为3时不启动下载任务。
            if (record.downloadState != 3) {
                startDownloadTask(record, record.type == 0 ? record.appName
                        : ((DownloadRecord) group.get(0)).appName);
            }
        }
    }

    /**
     * Linear scan that matches by record id only, so records with equal ids count as duplicates
     * whatever their other fields; an empty group gives false.
     */
    @SuppressWarnings("rawtypes")
    private boolean containsRecord(List group, DownloadRecord record) {
        boolean contains = false;
        for (int j = 0; j < group.size(); j++) {
            if (((DownloadRecord) group.get(j)).id == record.id) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    /**
     * Posts a PauseAllTask with both flags and returns before anything is paused.
     */
    public void pauseAll(boolean isExit, boolean isInWifi) {
        worker.enqueue(new PauseAllTask(this, isExit, isInWifi));
    }

    /**
     * 当前状态置为暂停状态。
     *
     * @param groups groups of the same appkey. could be package groups of game
     *               groups
     * @param quiet  close active tasks without updating display
     * @param isWifi 暂停还是等待wifi
     */
    void pauseGroups(Map groups, boolean quiet, boolean isWifi) {
        // Each entry pairs a group key with its records; the key's hash is used as the
        // notification id, as the game key's hash is in startDownloadTask and markWaiting.
        for (Iterator iterator = groups.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String appKey = (String) entry.getKey();
            int notificationKey = appKey.hashCode();
            ArrayList group = (ArrayList) entry.getValue();
            // 2: 暂停；9: 等待wifi
            int pauseState = 2;
            if (isWifi)
                pauseState = 9;

            if (group != null && group.size() > 0) {
                long downloadBytes = 0;
                long downloadLength = 0;
                DownloadRecord record;
                for (int j = 0; j < group.size(); j++) {
                    record = (DownloadRecord) group.get(j);
                    HttpTask task = activeTasks.get(record.id);
                    // A record counts as finished once its byte count reaches its length; one with
                    // both still at 0 is marked finished too.
                    if (record.downloadedBytes >= record.fileLength) {
                        // 已下载完成。
                        record.isDownSuccess = true;
                    }
                    // Stopped tasks are dropped instead of moved to pendingTasks, so resuming
                    // after this pause creates a fresh HttpTask.
                    if (task != null) {
                        task.stop();
                        activeTasks.remove(record.id);
                    }
                    // errorState becomes 200 only when waiting for WIFI while WIFI is actually
                    // down right now; every other pause uses 100, and updateNotification chooses
                    // its ticker by whether the first record has 200.
                    if (isWifi) {
                        if (NetworkState.WIFI != NetworkMonitor.getNetworkType()) {
                            record.errorState = 200;
                        } else {
                            record.errorState = 100;
                        }
                    } else {
                        record.errorState = 100;
                    }
                    if (record.type == 0) {
                        downloadDao.updateGameState(record.gameId, record.pkgName,
                                record.downloadedBytes, record.fileLength, pauseState,
                                record.errorState);
                    } else {
                        downloadDao.updateRecordState(record.id, record.downloadedBytes,
                                record.fileLength, pauseState, record.errorState);
                    }
                    // Totals across the group feed the single event below; for example records at
                    // 40 of 100 and 10 of 100 bytes report 50 of 200.
                    downloadBytes += record.downloadedBytes;
                    downloadLength += record.fileLength;
                }

                // Only the first record gets the new downloadState in memory and serves as the
                // event's subject; the other records hold the pause state only in the database.
                record = (DownloadRecord) group.get(0);
                // Quiet cancels the notification outright; otherwise it is rebuilt as paused and
                // then re-posted, because finishNotification with quiet false notifies rather than
                // cancels.
                if (quiet) {
                    finishNotification(notificationKey, true);
                } else {
                    // 关闭窗口。
                    updateNotification(notificationKey, group);
                    finishNotification(notificationKey, false);
                }
                String callback = "";
                if (isWifi) {
                    record.downloadState = 9;
                    DownloadStateHelper.dispatchDownloadEvent(record, callback, downloadBytes, downloadLength);
                } else {
                    record.downloadState = 2;
                    DownloadStateHelper.dispatchDownloadEvent(record, callback, downloadBytes, downloadLength);
                }
            }
        }
        // Empties the map the caller passed in, so the paused groups are no longer tracked there.
        groups.clear();
    }

    public void downloadGame(int gameId, String pkgName, boolean newTask, boolean statistical,
            JSONObject jsonObject) {
        Logger.debug("");
        // Posts a DownloadGameTask with the game id, package name and statistical flag; the
        // download itself starts later on the worker.
        worker.enqueue(new DownloadGameTask(this, gameId, pkgName, statistical));
    }

    public void downloadGameSimple(int gameId, String pkgName, boolean newTask, boolean statistical) {
        downloadGame(gameId, pkgName, newTask, statistical, null);
    }

    /**
     * Puts a record in waiting state 8: persists it, adds it by id to the game's queued group and
     * adds the key once to waitingKeys, then cancels the game's progress notification and
     * announces the state.
     */
    void markWaiting(String appKey, DownloadRecord record) {
        @SuppressWarnings("unchecked")
        // 队列的组
        ArrayList queueGroup = (ArrayList) queuedGroups.get(appKey);
        // 添加数据库里面，8: 等待
        record.downloadState = 8;
        if (record.type == 0) {
            downloadDao.updateGameState(record.gameId, record.pkgName,
                    record.downloadedBytes, record.fileLength, 8);
        } else {
            downloadDao.updateRecordState(record.id, record.downloadedBytes,
                    record.fileLength, 8);
        }

        if (queueGroup == null) {
            queueGroup = new ArrayList();
            queueGroup.add(record);
            queuedGroups.put(appKey, queueGroup);
            // contains scans every key in the queue, which keeps each key in it at most once.
            if (!waitingKeys.contains(appKey)) {
                waitingKeys.add(appKey);
            }
        } else {
            if (!containsRecord(queueGroup, record)) {
                queueGroup.add(record);
            }

            if (!waitingKeys.contains(appKey)) {
                waitingKeys.add(appKey);
            }
        }

        // Uses the hash of the same game key as the progress notification, so a waiting game shows
        // no progress entry.
        app.getNotificationManager().cancel(GameUtil.joinIdAndText(record.gameId, record.pkgName).hashCode());

        DownloadStateHelper.notifyDownloadState(record, "");
    }

    @SuppressWarnings({"unchecked", "deprecation"})
    private void updateNotification(int notificationKey, List group) {
        // Does nothing when no notification is tracked for the key; otherwise cancels the shown
        // one and rebuilds its content as a paused entry with the group's summed progress, leaving
        // the re-post to finishNotification.
        Notification notification = (Notification) notifications.get(notificationKey);
        if (notification != null) {
            app.getNotificationManager().cancel(notificationKey);
            long downloadBytes = 0;
            long fileLength = 0;
            DownloadRecord record;
            Iterator its = group.iterator();
            while (its.hasNext()) {
                record = (DownloadRecord) its.next();
                downloadBytes += record.downloadedBytes;
                fileLength += record.fileLength;
            }
            // For example 50 downloaded of 200 summed bytes yields the percentage that becomes the
            // bar value, truncated to int, and the text2 label.
            double progress = IoUtils.calculatePercent(downloadBytes, fileLength);
            NotificationBuilder builder = new NotificationBuilder(app);
            notification.icon = R.drawable.notification_icon;
            // Assigning flags replaces every earlier flag with auto-cancel alone, so the paused
            // entry can be dismissed by tapping it.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            builder.title = ((DownloadRecord) group.get(0)).appName;
            builder.progress = (int) progress;
            builder.progressVisibility = 0;
            builder.actionVisibility = 0;
            builder.networkVisibility = 8;
            builder.time = IoUtils.formatTime(notification.when);
            builder.iconRes = R.drawable.icon_notify_pause;
            if (((DownloadRecord) group.get(0)).errorState == 200) {
                notification.tickerText = ((DownloadRecord) group.get(0)).appName
                        + "";
                builder.text1 = "";
            } else {
                notification.tickerText = ((DownloadRecord) group.get(0)).appName
                        + "";
                builder.text1 = "";
            }
            builder.text2 = IoUtils.formatPercent(progress);
            // Action code 2 is one of the codes handleNotifyAction routes to
            // DownloadHelper.handleButtonAction.
            builder.setActionIntent(2, ((DownloadRecord) group.get(0)).gameId, ((DownloadRecord) group.get(0)).pkgName);
            notification.contentView = builder.buildView();
        }
    }

    public void cancelDownload(int gameId, String pkgName) {
        cancelDownloadTask(gameId, pkgName, null);
    }

    public void cancelDownloadTask(int gameId, String pkgName, JSONObject jsonObject) {
        // Only the game id and package name reach the CancelDownloadTask, which runs later on the
        // worker.
        worker.enqueue(new CancelDownloadTask(this, gameId, pkgName));
    }

    /**
     * 取消全部下载
     */
    public void cancelAllDownloads() {
        // The DAO query runs on the calling thread; each cancel is then posted separately, and a
        // null list or null entries are skipped.
        List<DownloadRecord> downloadingRecords = downloadDao.getDownloadingRecords();
        if (downloadingRecords != null) {
            for (int i = 0; i < downloadingRecords.size(); i++) {
                DownloadRecord downloadRecord = downloadingRecords.get(i);
                if (downloadRecord != null) {
                    cancelDownload(downloadRecord.gameId, downloadRecord.pkgName);
                }
            }
        }
    }

    /**
     * Cancels a game by its key: every record's task is stopped, each record is set to state 2
     * with errorState 100 and persisted, and the group is dropped. A game that is only waiting has
     * its queued group and waiting key removed instead. Then the notification is cancelled, the
     * other process is told, result 2 is reported, the queue is resynced and the game id leaves
     * both QuickDownloadManager lists.
     */
    public void cancelRecord(DownloadRecord record) {
        String key = GameUtil.joinIdAndText(record.gameId, record.pkgName);
        List group = (List) recordGroups.get(key);
        if (group == null && queuedGroups.containsKey(key)) {
            waitingKeys.remove(key);
            group = (List) queuedGroups.remove(key);
        }
        if (group != null) {
            for (int i = 0; i < group.size(); i++) {
                DownloadRecord record2 = (DownloadRecord) group.get(i);
                HttpTask task = activeTasks.get(record2.id);
                record2.downloadState = 2;
                record2.errorState = 100;
                if (task != null) {
                    task.stop();
                    activeTasks.remove(record2.id);
                }
                if (record2.type == 0) {
                    downloadDao.updateGameState(record2.gameId, record2.pkgName,
                            record2.downloadedBytes, record2.fileLength, 2);
                } else {
                    downloadDao.updateRecordState(record2.id, record2.downloadedBytes,
                            record2.fileLength, 2);
                }
            }
            recordGroups.remove(key);
        }
        // These closing steps run even when neither map held a group for the key.
        int notificationKey = key.hashCode();

        finishNotification(notificationKey, true);

        BackProcMessenger.sendMessage(EventType.DOWNLOAD_EVENT_CANCEL.ordinal(), record);

        DownloadStateHelper.notifyInstallResult(record, 2);
        syncDownloads();
        QuickDownloadManager.removeSharedGameId(record.gameId);
        QuickDownloadManager.removePullUpGameId(record.gameId);
    }

    /**
     * 停止一个游戏的全部下载任务，出错的记录保留其状态，其余未完成的记录置为暂停。
     *
     * @param keepTasks 保留任务，恢复时复用
     * @param syncQueue 之后开始等待中的下载
     */
    public void stopDownload(int gameId, String pkgName, boolean keepTasks, boolean syncQueue) {
        // Removing the group first means later lookups no longer find the game as downloading.
        List<DownloadRecord> group = recordGroups.remove(GameUtil.joinIdAndText(gameId, pkgName));
        if (group != null) {
            for (int i = 0; i < group.size(); i++) {
                DownloadRecord record = group.get(i);
                HttpTask task = activeTasks.remove(record.id);
                if (task != null) {
                    task.stop();
                    // Kept tasks wait in pendingTasks by record id; startDownloadTask takes them
                    // out again and resumes them instead of creating new ones.
                    if (keepTasks) {
                        pendingTasks.put(record.id, task);
                    }
                }
                // Only states 0 and 1 become paused; records in any other state, such as an error
                // state, keep it in memory and in the database.
                if (record.downloadState == 0 || record.downloadState == 1) {
                    record.downloadState = 2;
                    if (record.type == 0) {
                        downloadDao.updateGameState(record.gameId, record.pkgName,
                                record.downloadedBytes, record.fileLength, 2);
                    } else {
                        downloadDao.updateRecordState(record.id, record.downloadedBytes,
                                record.fileLength, 2);
                    }
                }
            }
        }
        if (syncQueue) {
            syncDownloads();
        }
    }

    final void onDownloadComplete(DownloadRecord record) {
        // Auto-install needs extractDataPackages to succeed and the auto_install preference to be
        // on, which it is when unset; the preference is not read when extraction fails.
        if (DownloadTaskManager.getInstance().extractDataPackages(record)
                && app.getPrefs().getBoolean("auto_install", true)) {
            // 自动安装
            app.getInstaller().install(record);
        }

        // 刷新数据
        syncDownloads();
    }

    /**
     * Starts or resumes one record: it is set to state 0 and persisted, then a task kept in
     * pendingTasks is resumed with its notifier pointed at this record, or a new task is created,
     * and the task is registered in activeTasks. The game's stored progress is then read and
     * dispatched as the start event.
     */
    private void startDownloadTask(DownloadRecord record, String appKey) {
        try {
            final int notificationKey = GameUtil.joinIdAndText(record.gameId, record.pkgName).hashCode();
            // remove both fetches and unregisters a kept task, so each kept task is reused at most
            // once.
            HttpTask task = pendingTasks.remove(record.id);
            // 更新内存形象，0: 下载中

            record.downloadState = 0;
            record.errorState = 100;
            if (record.type == 0) {
                downloadDao.updateGameState(record.gameId, record.pkgName,
                        record.downloadedBytes, record.fileLength, 0);
            } else {
                downloadDao.updateRecordState(record.id, record.downloadedBytes,
                        record.fileLength, 0);
            }

            if (task != null) {
                // 复用旧的任务。恢复之前被暂停的任务。
                DownloadProgressNotifier n = (DownloadProgressNotifier) task.getCallback();
                if (record.type == 0) {
                    n.downloadRecord = record;
                } else {
                    // 使用新的下载信息替换数据。但是文件长度和下载长度需要保留。
                    record.downloadedBytes = n.downloadRecord.downloadedBytes;
                    record.fileLength = n.downloadRecord.fileLength;
                    n.downloadRecord = record;
                }
                // The reused notification goes back into the map so pause and finish can find it
                // again under the game's key hash.
                notifications.put(notificationKey, n.notification);
                task.resume(true);
            } else {
                // 添加新的任务。
                task = taskManager.createTask(record.appUrl, record.appDestPath, new DownloadProgressNotifier(
                        this, record, appKey), false, true, true);
            }
            // Registered before the progress query, so if the query or its JSON reads throw, the
            // task stays in activeTasks and the exception is only logged.
            activeTasks.put(record.id, task);
            String callback = null;
            JSONObject job = downloadDao.queryGameProgress(record.gameId, record.pkgName);
            callback = "";

            long lastDownloadBytes = 0;
            long lastFileBytes = 0;
            // Missing keys leave the totals at 0; a null query result lands in the catch below.
            if (job.has("downloadBytes")) {
                lastDownloadBytes = job.getLong("downloadBytes");
            }
            if (job.has("downloadLength")) {
                lastFileBytes = job.getLong("downloadLength");
            }
            DownloadStateHelper.dispatchDownloadEvent(record, callback, lastDownloadBytes, lastFileBytes);

        } catch (Exception e) {
            Logger.error(e);
        }
    }

    private void onNetworkChanged() {
        // The stored state is compared with the current one before being overwritten, so each
        // change between WIFI and non-WIFI is acted on once.
        NetworkState type = NetworkMonitor.getNetworkType();
        if (networkType != NetworkState.WIFI && type == NetworkState.WIFI) {
            DownloadHelper.checkTasks();
            // 同步数据。
            syncDownloads();
        }
        Logger.debug("", networkType, type.toString());
        // 当前网络变化。如果原来连着WIFI下载，现在断开了，那么暂停下载。
        if (networkType == NetworkState.WIFI && type != NetworkState.WIFI) {
            if (activeTasks.size() > 0) {
                // Requests a pause that waits for WIFI rather than an exit pause, and only when
                // something is actually downloading.
                pauseAll(false, true);
            }
        }
        networkType = type;
    }

    @Override
    public void onMessage(Message2 msg) {
        // Only network changes are handled; every other event type is ignored.
        switch (msg.type) {
            case NETWORK_STATE_CHANGED:
                onNetworkChanged();
                break;
            default:
                break;
        }
    }

    @SuppressWarnings("rawtypes")
    private void finishNotification(int notificationKey, boolean quiet) {
        // The tracked notification is always dropped. Quiet cancels the id even if nothing was
        // tracked; otherwise the stored notification, as rebuilt by updateNotification, is
        // re-posted, and nothing happens if none was stored.
        Notification notification = (Notification) notifications.remove(notificationKey);
        if (quiet) {
            app.getNotificationManager().cancel(notificationKey);
        } else if (notification != null) {
            app.getNotificationManager().notify(notificationKey, notification);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Frees the player as soon as playback ends, so each MediaPlayer given this listener is
        // used for one playback.
        mp.release();
    }
}
