/*
 * Application object for a game client that can run as a main process and a separate back process.
 * onCreate works out which process it is in by matching the running process name, then builds
 * per-process helpers. In the main process it listens for IPC events and asks the back process to
 * connect; otherwise it runs startBackProcess, which registers command handlers and starts
 * background init. Built-in HTML templates are unpacked into files/html from the html.zip asset or
 * a downloaded .latest_template.zip, whichever has the higher version. Request results come back
 * through onRequestFinished and onRequestError, and the ready, appStarted and requestDone flags
 * are polled with sleeps by waiting threads.
 */
package cn.brivovia.game9.app;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import cn.brivovia.game9.R;
import cn.brivovia.game9.biz.account.AccountComponent;
import cn.brivovia.game9.biz.account.AccountManager;
import cn.brivovia.game9.biz.assistant.AssistantManager;
import cn.brivovia.game9.biz.base.browser.FileUrlResolver;
import cn.brivovia.game9.biz.base.prefs.IpcSharedPreferences;
import cn.brivovia.game9.biz.packagestate.InstalledGameManager;
import cn.brivovia.game9.biz.download.impl.ConfigManager;
import cn.brivovia.game9.biz.download.impl.ReceiverRegistry;
import cn.brivovia.game9.biz.download.impl.InstalledGamesManager;
import cn.brivovia.game9.biz.pullup.QuickDownloadManager;
import cn.brivovia.game9.biz.stat.StatMonitor;
import cn.brivovia.game9.biz.traffic.TrafficMonitor;
import cn.brivovia.game9.biz.util.AlarmCanceller;
import cn.brivovia.game9.biz.util.GameUtil;
import cn.brivovia.game9.biz.util.PackageUtil;
import cn.brivovia.game9.lib.archive.TarGzUtil;
import cn.brivovia.game9.lib.datadroid.requestmanager.Request;
import cn.brivovia.game9.lib.datadroid.requestmanager.RequestListener;
import cn.brivovia.game9.lib.thread.BackgroundExecutor;
import cn.brivovia.game9.lib.thread.ThreadPools;
import cn.brivovia.game9.lib.util.IoUtils;
import cn.brivovia.game9.model.db.ServiceLocator;
import cn.brivovia.game9.model.db.DownloadRecordDao;
import cn.brivovia.game9.model.parcel.recommend.RecommendData;
import cn.brivovia.game9.model.pojo.AnimationsToastInfo;
import cn.brivovia.game9.model.pojo.DownloadRecord;
import cn.brivovia.game9.model.pojo.NotifyCommand;
import cn.brivovia.game9.module.cache.BufferPool;
import cn.brivovia.game9.module.cache.ImageCache;
import cn.brivovia.game9.module.cache.KeyValueCache;
import cn.brivovia.game9.module.command.CommandCenter;
import cn.brivovia.game9.module.command.CommandListener;
import cn.brivovia.game9.module.download.ImageDownloadManager;
import cn.brivovia.game9.module.ipc.BackProcMessenger;
import cn.brivovia.game9.module.ipc.IpcBridge;
import cn.brivovia.game9.module.message.EventType;
import cn.brivovia.game9.module.message.Message2;
import cn.brivovia.game9.module.message.MessageData;
import cn.brivovia.game9.module.message.MessageListener;
import cn.brivovia.game9.module.message.MessagePump;
import cn.brivovia.game9.net.operation.HtmlTemplateOperation;
import cn.brivovia.game9.net.operation.NetUrlHelper;
import cn.brivovia.game9.net.operation.SplashUpdateParams;
import cn.brivovia.game9.net.request.BrivoViaRequestManager;
import cn.brivovia.game9.net.request.RequestFactory;
import cn.brivovia.gamemanager.biz.util.NativeUtil;

import code.util.App;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;

/**
 * Acts as listener for three channels: request results from the request manager, messages from the
 * event pump, and notify commands from CommandCenter.
 */
public class BrivoViaClientApplication extends App implements RequestListener, MessageListener, CommandListener {

    /**
     * Static monitor held by ensureInitialized while it unpacks templates and builds caches.
     */
    static final Object prefsLock;

    /**
     * Assigned first thing in onCreate, so getInstance returns null until the platform has called
     * onCreate.
     */
    static BrivoViaClientApplication instance;
    private static final Object lock;
    /**
     * Backs the static putCache, getCache and removeCache methods; the static block creates it
     * with the argument 204800.
     */
    private static android.support.v4.util.LruCache memoryCache;
    private static android.support.v4.util.LruCache bitmapCache;
    /**
     * Stays 0 if loadVersionInfo fails; requestUpgradeInfo sends it as a string.
     */
    public static int versionCode;
    /**
     * Empty until loadVersionInfo finishes building the whole string; a failure part-way leaves it
     * empty.
     */
    public static String buildInfo;

    private MessagePump eventCenter;
    private KeyValueCache requestManager;
    private AssistantManager assistantManager;
    private SharedPreferences prefs;
    private InstalledGameManager downloadManager;
    private InstalledGamesManager templateManager;
    /**
     * Result of isMainProcessCheck. It selects the onCreate branch, the SharedPreferences wrapper
     * in getPrefs, and whether login events start a sync.
     */
    private boolean mainProcess;
    /**
     * True until unzipBuiltinHtml runs once; resetInit sets it back to true so the next
     * ensureInitialized unpacks again.
     */
    private boolean needInitHtml;
    /**
     * In the main process the version name is appended to this prefix, so each installed version
     * has its own "already unpacked" flag. In the back process it stays as the bare prefix.
     */
    private String builtinHtmlPrefKey;
    /**
     * Set only in the main-process branch of onCreate; getHtmlDirPath builds the same value lazily
     * when it is still null or empty.
     */
    private String htmlDirPath;
    private ImageDownloadManager statsCollector;
    private ImageCache imageCache;
    private ConfigManager configManager;
    /**
     * Set once ensureInitialized has completed its set-up block; resetInit clears it.
     */
    private boolean initialized;
    /**
     * Set to true by startSizeCheckTask and to false by resetInit.
     */
    boolean firstRun;
    /**
     * ensureInitialized spins until this becomes true.
     */
    boolean ready;

    private TrafficMonitor trafficMonitor;
    private StatMonitor statMonitor;
    private AccountManager accountManager;
    BufferPool statDispatcher;
    cn.brivovia.game9.biz.error.ErrorHandler errorHandler;
    AccountComponent loginTask;
    private NotificationManager notificationManager;
    private PendingIntent downloadPendingIntent;
    private FileUrlResolver urlMapping;
    private JSONObject strategiesClicked;
    private JSONObject giftClicked;
    private List sdCardSizeInfos;
    private IpcBridge ipcBridge;
    ReceiverRegistry taskQueue;

    RecommendData recommendData;
    long lastDownloadInitTime;

    static {
        // Both LRU caches are given the same constructor argument.
        memoryCache = new StringWeightCache(204800);
        bitmapCache = new SizedLruCache(204800);
        lock = new Object();
        buildInfo = "";
        prefsLock = new Object();
    }

    /**
     * Runs before onCreate, so these defaults hold before any process-specific set-up.
     */
    public BrivoViaClientApplication() {
        prefs = null;
        loginTask = null;
        firstRun = true;
        needInitHtml = true;
        builtinHtmlPrefKey = "pref_key_ever_unzipped_builtin_html_res_";
        mainProcess = false;
        lastDownloadInitTime = 0L;
        recommendRequestTime = 0L;
        requestDone = true;
        unusedCount = 0;
        unusedString = "";
        appStarted = false;
        rejectUpgrade = false;
        flag = false;
        keywords = new ArrayList();
        // The boxed Integer is used only as the monitor for checkSdCardSize.
        sdCardLock = Integer.valueOf(30000);
    }

    @Override
    @TargetApi(9)
    public void onCreate() {
        super.onCreate();
        // Set before anything else so that helpers built below can reach the application through
        // getInstance.
        instance = this;
        mainProcess = isMainProcessCheck();
        eventCenter = new MessagePump();

        // On debug builds with API 9 or later, installs a StrictMode VM policy that logs leaked
        // SQLite objects. From API 11 it detects every VM violation.
        if (cn.brivovia.game9.module.log.Logger.isDebug() && android.os.Build.VERSION.SDK_INT >= 9) {
            android.os.StrictMode.VmPolicy.Builder builder = new android.os.StrictMode.VmPolicy.Builder();
            builder.detectLeakedSqlLiteObjects();
            if (android.os.Build.VERSION.SDK_INT >= 11) {
                builder.detectAll();
            }
            builder.penaltyLog();
            android.os.StrictMode.setVmPolicy(builder.build());
        }
        // Clears the default agent string that Java HTTP connections read from this system
        // property.
        System.setProperty("http.agent", "");
        // The returned path is discarded; only the call itself happens here.
        cn.brivovia.game9.biz.util.GameUtil.getJniCrashDir(this).getAbsolutePath();
        mainProcess = isMainProcessCheck();
        // The key-value cache is told which process it lives in.
        requestManager = new KeyValueCache(mainProcess);
        cn.brivovia.game9.biz.stat.StatSendThread.start(this);
        loadVersionInfo();
        cn.brivovia.game9.lib.net.NetworkMonitor.init();
        downloadManager = new InstalledGameManager(mainProcess);
        accountManager = new AccountManager();
        cn.brivovia.game9.biz.account.request.AccountState.appContext = instance;
        if (mainProcess) {
            try {
                // If the package lookup throws, the key stays as the bare prefix and the error is
                // logged.
                builtinHtmlPrefKey = (new StringBuilder()).append(builtinHtmlPrefKey)
                        .append(getPackageManager()
                                .getPackageInfo(getPackageName(), 0).versionName).toString();
            } catch (Exception exception) {
                cn.brivovia.game9.module.log.Logger.error(exception);
            }
            loginTask = new AccountComponent();
            htmlDirPath = (new StringBuilder()).append(instance
                    .getFilesDir().getAbsolutePath())
                    .append("/html").toString();
            // These three events are handled in onMessage; CONNECT_BACK_PROC_COMPLETE starts the
            // main process's deferred work.
            eventCenter.addListener(EventType.CONNECT_BACK_PROC_COMPLETE, this);
            eventCenter.addListener(EventType.ACCOUNT_STATUS_CHANGE, this);
            eventCenter.addListener(EventType.SYNC_FOLLOW_COMPLETE, this);

            ipcBridge = new IpcBridge(new cn.brivovia.game9.module.ipc.IpcMessageHandler());
            // Sends message code 10001 with no payload over the new bridge.
            ipcBridge.sendMessage(10001, null);
        } else {
            // Processes other than the main one run the back-process start-up directly.
            startBackProcess();
        }
        // Created in both processes, after the branch-specific set-up.
        errorHandler = new cn.brivovia.game9.biz.error.ErrorHandler(this);
    }

    /**
     * The back process's start-up. In the main process it runs when BackProcMessenger starts
     * there, i.e. when the app runs in one process.
     */
    public void startBackProcess() {
        // Alarms are cancelled before the managers and init task start. templateManager is created
        // only on this path, so getTemplateManager returns null in a main process that never calls
        // this method.
        AlarmCanceller.cancelAlarms(this);
        templateManager = new InstalledGamesManager();
        runInitTask();
        // When a ucid is present but the session id is empty, a session request is sent with that
        // empty sid and 0, and no listener is attached.
        if (instance.getAccountManager().hasUcid()
                && TextUtils.isEmpty(instance.getAccountManager().getSid())) {
            instance.getRequestSender().execute(RequestFactory.createSessionRequest(instance.getAccountManager().getSid(), 0), null);
        }
        // All four commands go to onNotifyCommand, which runs the forced variants of the checks.
        CommandCenter.getInstance().register(CommandCenter.CMD_UPLOAD_INIT, this);
        CommandCenter.getInstance().register(CommandCenter.CMD_CHECK_TEMPLATE, this);
        CommandCenter.getInstance().register(CommandCenter.CMD_CHECK_SPLASH, this);
        CommandCenter.getInstance().register(CommandCenter.CMD_CHECK_UPGRADE, this);
    }

    /**
     * Queued from onMessage when the back process reports that it has connected.
     */
    private void runCacheFlush() {
        ThreadPools.runOnPool(new CacheFlushTask(this));
    }

    /**
     * Reads versionCode and builds buildInfo from version name, channel, platform, build type and
     * the build string resource. Any exception is logged and leaves both at their previous values.
     */
    private void loadVersionInfo() {
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            buildInfo = (new StringBuilder())
                    .append(PackageUtil.getVersionName(this))
                    .append(GameUtil.getChannelId(this))
                    .append(GameUtil.getPlatformId(this))
                    .append(GameUtil.getBuildType(this))
                    .append(getString(R.string.build))
                    .toString();
        } catch (Exception exception) {
            cn.brivovia.game9.module.log.Logger.error(exception);
        }
    }

    /**
     * Blocks the calling thread in 5 ms sleeps until ready is true, then runs the one-time set-up
     * under prefsLock.
     */
    public void ensureInitialized() {
        if (!initialized) {
            while (!ready) {
                SystemClock.sleep(5L);
            }
            synchronized (prefsLock) {
                // Must come before the URL mapping, because the mapping file is read from
                // conf/urlmapping.conf inside the unpacked template directory.
                unzipBuiltinHtml();
                urlMapping = new FileUrlResolver(instance, (new StringBuilder())
                        .append(htmlDirPath)
                        .append("/conf/urlmapping.conf").toString());
                initBizCaches();
                // After this, a DOWNLOADED_SERVICE_KILLED event restarts DownloadService through
                // onMessage.
                eventCenter.addListener(EventType.DOWNLOADED_SERVICE_KILLED, this);
                initImageCache();
                startSizeCheckTask();
            }
            initialized = true;
        }
    }

    private void runInitTask() {
        ThreadPools.runOnPool(new AppInitTask(this));
    }

    private void runConnectTask() {
        ThreadPools.runOnPool(new DelayedInitTask(this));
    }

    /**
     * For each stored download record, reads the sizes from its cfg file. When a pair is returned,
     * it writes progress[0] and progress[1] back and keeps the record's download and error states.
     * Records whose cfg read returns null are left alone.
     */
    final void syncDownloadRecords() {
        DownloadRecordDao dao = (DownloadRecordDao) ServiceLocator.get(DownloadRecordDao.class);
        for (Iterator iterator = dao.loadRecords().values().iterator(); iterator.hasNext();) {
            DownloadRecord downloadRecord = (DownloadRecord) iterator.next();
            long progress[] = cn.brivovia.game9.module.download.DownloadCfgReader.readCfgSizes(this, downloadRecord);
            if (progress != null) {
                dao.updateGameState(downloadRecord.gameId, downloadRecord.pkgName, progress[0], progress[1],
                        downloadRecord.downloadState, downloadRecord.errorState);
            }
        }
    }

    private void initImageCache() {
        // Uses one eighth of the maximum heap. For example, a 268435456-byte heap gives a
        // 33554432-byte icon cache.
        int i = (int) Runtime.getRuntime().maxMemory() / 8;
        imageCache = new ImageCache(i);
        cn.brivovia.game9.module.log.Logger.debug("%s max cache size in bytes for caching icons: %d", "App#", Integer.valueOf(i));
    }

    /**
     * On the first run it only stores the current version name. Later, if compareVersion ranks the
     * current name above the stored one, it stores the new name and logs a selfupgradesuccess stat
     * with old and new names. Any difference, including a lower version, triggers uploadInitInfo.
     */
    final void checkVersionUpgrade() {
        boolean flag = false;
        String s = PackageUtil.getVersionName(this);
        String s1 = getPrefs().getString("prefs_key_cur_version_name", null);
        if (s1 == null) {
            getPrefs().edit().putString("prefs_key_cur_version_name", s).commit();
        } else {
            try {
                if (IoUtils.compareVersion(s, s1) > 0) {
                    getPrefs().edit().putString("prefs_key_cur_version_name", s).commit();
                    cn.brivovia.game9.biz.stat.StatManager.getInstance().addStat((new StringBuilder()).append("selfupgradesuccess`").append(s1).append("`").append(s).append("`").toString());
                }
            } catch (Exception exception) {
                cn.brivovia.game9.module.log.Logger.error(exception);
            }
            // A downgrade does not update the stored name, so the names keep differing and
            // uploadInitInfo runs on every later check.
            if (!s1.equals(s))
                flag = true;
            if (flag) {
                uploadInitInfo();
            }
        }
    }

    public KeyValueCache getRequestManager() {
        return requestManager;
    }

    public ImageCache getImageCache() {
        return imageCache;
    }

    public NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            // "notification" is the Context.NOTIFICATION_SERVICE name.
            notificationManager = (NotificationManager) getSystemService("notification");
        }
        return notificationManager;
    }

    /**
     * Built once and reused. It opens MainActivity in a new task with a request extra naming the
     * download page.
     */
    public PendingIntent getDownloadPendingIntent() {
        if (downloadPendingIntent == null) {
            Intent intent = new Intent(this, cn.brivovia.game9.activity.MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("request", "request_jump_to_my_games_download_page");
            intent.setType("helloworld");
            // 0x8000000 is PendingIntent.FLAG_UPDATE_CURRENT, combined here with FLAG_IMMUTABLE.
            downloadPendingIntent = PendingIntent.getActivity(this, 0, intent, 0x8000000 | PendingIntent.FLAG_IMMUTABLE);
        }
        return downloadPendingIntent;
    }

    /**
     * Runs its body once per preference store: it logs a root stat with 1 or 0, then sets the flag
     * that stops later runs.
     */
    final void checkRootState() {
        if (!getPrefs().getBoolean("pref_key_checked_root_state", false)) {
            if (cn.brivovia.game9.biz.util.RootUtil.isRooted()) {
                cn.brivovia.game9.biz.stat.StatManager.getInstance().addStat("root`1``");
            } else {
                cn.brivovia.game9.biz.stat.StatManager.getInstance().addStat("root`0``");
            }
            getPrefs().edit().putBoolean("pref_key_checked_root_state", true).commit();
        }
    }

    public InstalledGameManager getDownloadManager() {
        return downloadManager;
    }

    public InstalledGamesManager getTemplateManager() {
        return templateManager;
    }

    /**
     * Later calls find the field already set and do nothing.
     */
    final void startTrafficMonitor() {
        if (trafficMonitor == null) {
            trafficMonitor = new TrafficMonitor();
            trafficMonitor.startMonitor();
        }
    }

    /**
     * Same guard as startTrafficMonitor: one StatMonitor per application object.
     */
    final void startStatMonitor() {
        if (statMonitor == null) {
            statMonitor = new StatMonitor();
            statMonitor.start();
        }
    }

    /**
     * Same guard: the assistant is created and started only while the field is null.
     */
    final void startAssistant() {
        if (assistantManager == null) {
            assistantManager = new AssistantManager();
            assistantManager.start();
        }
    }

    void dispatchError(cn.brivovia.game9.biz.error.ErrorHandler handler) {
        handler.handle();
    }

    /**
     * Removes each unpack flag whose key has the shared prefix but differs from the current
     * version's key. For example, after moving from 1.0 to 1.1 the "_1.0" flag is deleted and the
     * "_1.1" flag is kept. Each removal commits separately.
     */
    private void clearOldHtmlPrefs() {
        SharedPreferences sharedpreferences = getPrefs();
        for (Iterator iterator = sharedpreferences.getAll().keySet().iterator(); iterator.hasNext();) {
            String s = (String) iterator.next();
            if (s.startsWith("pref_key_ever_unzipped_builtin_html_res_")
                    && !s.equals(builtinHtmlPrefKey)) {
                sharedpreferences.edit().remove(s).commit();
            }
        }

    }

    /**
     * Installs the HTML template once per needInitHtml cycle. The first time this version's flag
     * is missing, it unpacks the bundled asset and returns. Otherwise it compares three versions:
     * k from the asset, j from a downloaded .latest_template.zip, and i from the installed
     * html/version. It installs the asset if k beats both, or the download if j beats i. For
     * example, i=5, j=7, k=6 gives j>i, so the download is installed and 7 is saved.
     */
    final void unzipBuiltinHtml() {
        if (!needInitHtml) {
            return;
        }
        // Cleared before any work, so a failure below does not cause a retry until resetInit.
        needInitHtml = false;
        clearOldHtmlPrefs();
        if (!getPrefs().getBoolean(builtinHtmlPrefKey, false)) {
            try {
                // The editor is fetched first but committed only after extraction succeeds. A
                // thrown exception leaves the flag unset and falls through to the version
                // comparison.
                android.content.SharedPreferences.Editor editor = getPrefs().edit();
                extractTemplate(instance.getAssets().open("html.zip"), new File(htmlDirPath));
                editor.putBoolean(builtinHtmlPrefKey, true).commit();
                // Records the version from the files just unpacked, read from html/version.
                GameUtil.saveTemplateVersion((new StringBuilder()).append(readLocalTemplateVersion()).toString());
                return;
            } catch (Exception exception) {
                cn.brivovia.game9.module.log.Logger.warn(exception);
            }
        }
        int i = 0;
        int j = 0;
        int k = 0;
        try {
            // If the asset cannot be read, k stays 0 and the asset branch is never taken.
            k = readTemplateVersion(instance.getAssets().open("html.zip"));
        } catch (Exception exception1) {
        }
        // With no downloaded archive, j stays 0 and only the asset can replace the installed copy.
        File file = new File((new StringBuilder()).append(getFilesDir()).append("/.latest_template.zip").toString());
        if (file.exists()) {
            try {
                j = readTemplateVersion(new FileInputStream(file));
            } catch (Exception exception2) {
                cn.brivovia.game9.module.log.Logger.error(exception2);
            }
        }
        i = readLocalTemplateVersion();
        try {
            // Comparisons are strict, so equal versions leave the installed template unchanged.
            if (k > j && k > i) {
                File file1 = new File(htmlDirPath);
                // With an installed version the new files are swapped in through a temporary
                // directory; with version 0 they are unpacked straight into the target.
                if (i > 0) {
                    extractTemplate(instance.getAssets().open("html.zip"), file1);
                } else {
                    unzipOrCopy(instance.getAssets().open("html.zip"), new File(htmlDirPath));
                }
                GameUtil.saveTemplateVersion((new StringBuilder()).append(k).toString());
                uploadInitInfo();
            } else if (j > i) {
                File file2 = new File(htmlDirPath);
                if (i > 0) {
                    extractTemplate(instance.openFileInput(".latest_template.zip"), file2);
                } else {
                    unzipOrCopy(instance.openFileInput(".latest_template.zip"), new File(htmlDirPath));
                }
                (new File(getFilesDir(), ".latest_template.zip")).delete();
                GameUtil.saveTemplateVersion((new StringBuilder()).append(j).toString());
                // Both install paths send the init info again so the new template version is
                // reported.
                uploadInitInfo();
            }
        } catch (Exception exception3) {
            cn.brivovia.game9.module.log.Logger.error(exception3);
        }
    }

    /**
     * Returns 0 when html/version does not exist or cannot be read as an int.
     */
    private int readLocalTemplateVersion() {
        int i;
        File file;
        i = 0;
        file = new File(getFilesDir(), "html/version");
        if (!file.exists()) {
            return 0;
        }
        FileInputStream fileinputstream = null;
        try {
            fileinputstream = new FileInputStream(file);
            i = IoUtils.readInt(fileinputstream);
        } catch (Exception exception) {
            cn.brivovia.game9.module.log.Logger.error(exception);
        } finally {
            cn.brivovia.game9.lib.io.IoUtils.closeQuietly(fileinputstream);
        }
        return i;
    }

    /**
     * Unpacks into files/tmp_template first. The existing target is renamed with a .to_be_deleted
     * suffix and deleted on the thread pool, then the temporary directory is renamed into place,
     * so the template is replaced as a whole.
     */
    private void extractTemplate(InputStream inputstream, File file) throws IOException {
        File file1 = new File(instance.getFilesDir(), "tmp_template");
        unzipOrCopy(inputstream, file1);
        File file2 = new File((new StringBuilder()).append(file.getAbsolutePath()).append(".to_be_deleted").toString());
        if (file.exists()) {
            file.renameTo(file2);
            ThreadPools.runOnPool(new FileDeleteTask(this, file2));
        }
        file1.renameTo(file);
    }

    /**
     * Peeks at two bytes, resets, and picks the tar.gz extractor or the zip extractor. The stream
     * passed in is closed on success.
     */
    private void unzipOrCopy(InputStream inputstream, File file) throws IOException {
        BufferedInputStream bufferedinputstream = new BufferedInputStream(inputstream);
        // The mark allows the two-byte peek to be undone so the extractor sees the stream from its
        // first byte.
        bufferedinputstream.mark(2);
        // read returns -1 at end of stream, and masking turns that into 255. An empty stream
        // therefore reads as 255, 255 and goes to the zip path.
        int i = bufferedinputstream.read() & 0xff;
        int j = bufferedinputstream.read() & 0xff;
        bufferedinputstream.reset();
        // 0x1f 0x8b is the gzip magic number
        if (i == 31 && j == 139) {
            TarGzUtil.extract(bufferedinputstream, file);
        } else {
            IoUtils.unzip(bufferedinputstream, file);
        }
        inputstream.close();
    }

    /**
     * Uses the same two-byte sniff as unzipOrCopy to choose the tar.gz or zip reader for the
     * version entry.
     */
    private int readTemplateVersion(InputStream inputstream) throws IOException {
        BufferedInputStream bufferedinputstream = new BufferedInputStream(inputstream);
        bufferedinputstream.mark(2);
        int i = bufferedinputstream.read() & 0xff;
        int j = bufferedinputstream.read() & 0xff;
        bufferedinputstream.reset();
        // 0x1f 0x8b is the gzip magic number
        if (i == 31 && j == 139)
            return readVersionFromGzip(bufferedinputstream);
        else
            return readVersionFromZip(bufferedinputstream);
    }

    /**
     * The one-element array lets the callback hand back a value. Java zero-fills new arrays, so 0
     * is returned when nothing is stored or the search throws.
     */
    private int readVersionFromGzip(InputStream inputstream) {
        int versionOut[] = new int[1];
        try {
            TarGzUtil.findEntry(inputstream, "version", new IntFileReaderCallback(this, versionOut));
        } catch (Exception exception) {
            cn.brivovia.game9.module.log.Logger.warn(exception);
        }
        return versionOut[0];
    }

    /**
     * Walks the zip entries until one named exactly "version" at the top level, then reads an int
     * from it. It returns 0 when no such entry exists or an IOException occurs, and closes the zip
     * stream in every case.
     */
    private int readVersionFromZip(InputStream inputstream) {
        int i;
        ZipInputStream zipinputstream;
        i = 0;
        zipinputstream = null;
        try {
            zipinputstream = new ZipInputStream(inputstream);
            ZipEntry zipentry;
            while ((zipentry = zipinputstream.getNextEntry()) != null) {
                if ("version".equals(zipentry.getName())) {
                    i = IoUtils.readInt(zipinputstream);
                    zipinputstream.closeEntry();
                    break;
                } else {
                    zipinputstream.closeEntry();
                }
            }

        } catch (IOException ioexception) {
            cn.brivovia.game9.module.log.Logger.warn(ioexception);
            i = 0;
        } finally {
            cn.brivovia.game9.lib.io.IoUtils.closeQuietly(zipinputstream);
        }
        return i;
    }

    private void initBizCaches() {
        DownloadRecordDao downloadrecorddao = (DownloadRecordDao) ServiceLocator.get(DownloadRecordDao.class);
        // When the download state needs resetting, running tasks are reset and failed tasks
        // cleared before the records are loaded.
        if (cn.brivovia.game9.module.download.DownloadState.needsReset()) {
            downloadrecorddao.resetRunningTasks();
            downloadrecorddao.clearFailedTasks();
        }
        downloadrecorddao.loadRecords();
    }

    /**
     * Deletes files in the image directory whose native last-access time, in seconds, plus 259200
     * is before now. For example, access at 1000000 and now at 1259201 gives 1259200 < 1259201, so
     * the file goes. If list() returns null, the loop throws and the catch logs it.
     */
    final void cleanOldDownloads() {
        try {
            long l = System.currentTimeMillis() / 1000L;
            File file = GameUtil.getImageDir(instance);
            String s = file.getAbsolutePath();
            String as[] = file.list();
            for (int i = 0; i < as.length; i++)
                // delete files not accessed for three days (259200 seconds)
                if (NativeUtil.lastAccessTime((new StringBuilder()).append(s).append("/").append(as[i]).toString()) + 259200L < l) {
                    (new File(file, as[i])).delete();
                }

        } catch (Exception exception) {
            cn.brivovia.game9.module.log.Logger.error(exception);
        }
    }

    /**
     * Sends the splash request when forced or when the stored last-check time is still 0. The
     * result comes back to onRequestFinished.
     */
    private void checkSplashUpdate(boolean flag) {
        if (flag
                || getPrefs().getLong("pref_splahs_update_last_check_time", 0L) == 0L) {
            instance.getRequestSender().execute(RequestFactory.createSplashUpdateRequest(IoUtils
                    .getDeviceDescription(this)), this);
        }
    }

    /**
     * Sends the SDK string and versionCode; the reply arrives at this object's request callbacks.
     */
    private void requestUpgradeInfo() {
        instance.getRequestSender().execute(RequestFactory.createUpgradeRequest(android.os.Build.VERSION.SDK, String.valueOf(versionCode)), this);
    }

    /**
     * Runs when forced or when the template check time is still 0. It skips the request if
     * html/version is missing; otherwise it sends the installed version with the template upgrade
     * request. The stream is closed in finally on every path.
     */
    private void checkTemplateUpdate(boolean flag) {
        FileInputStream fileinputstream;
        if (getPrefs().getLong("pref_template_update_last_check_time", 0L) == 0L || flag) {
            fileinputstream = null;

            try {
                String s = (new StringBuilder()).append(instance.getFilesDir().getAbsolutePath()).append("/html/version").toString();
                if (!NativeUtil.fileExists(s)) {
                    return;
                }
                fileinputstream = new FileInputStream(s);
                int i = readHtmlVersion(fileinputstream);
                cn.brivovia.game9.module.log.Logger.debug("downloadHtmlTemplates", new Object[0]);
                BrivoViaRequestManager brivoViaRequestManager = instance.getRequestSender();
                Request request = RequestFactory.createUpgradeTemplatesRequest(String.valueOf(i));
                brivoViaRequestManager.execute(request, this);
            } catch (Exception exception) {
                cn.brivovia.game9.module.log.Logger.error(exception);
            } finally {
                cn.brivovia.game9.lib.io.IoUtils.closeQuietly(fileinputstream);
            }
        }
    }

    /**
     * Reads up to 8 bytes and keeps the characters before the first LF (10) or CR (13). For
     * example, "12\n" gives "12" and 12. An empty file makes read return -1, the loop is skipped,
     * parsing "" throws, and 0 is returned.
     */
    private int readHtmlVersion(InputStream inputstream) {
        int i = 0;
        try{
        byte abyte0[] = new byte[8];
        int j = inputstream.read(abyte0);
        StringBuilder stringbuilder = new StringBuilder();
        // the version is the first line of the file
        for (int k = 0; k < j && abyte0[k] != 10 && abyte0[k] != 13; k++)
            stringbuilder.append((char) abyte0[k]);

        i = Integer.parseInt(stringbuilder.toString());
        } catch (Exception exception) {
            cn.brivovia.game9.module.log.Logger.error(exception);
        }
        return i;
    }

    /**
     * Makes sure the UUID exists, which logs the activation stats on the first run, then schedules
     * DeviceSpecsTask 2000 ms later.
     */
    final void startDelayedInit() {
        getUuid();
        ThreadPools.schedule(2000L, new DeviceSpecsTask(this));
    }

    /**
     * Resets NetUrlHelper, then sends the subscriber id, build string and upload state. The state
     * defaults to 1 and is set to 0 when a type-8002 request finishes.
     */
    final void uploadInitInfo() {
        NetUrlHelper.reset();
        instance.getRequestSender().execute(RequestFactory.createUploadInfoRequest(GameUtil.getSubscriberId2(getInstance()), instance.getString(R.string.build), getPrefs().getInt("pref_key_upload_init_state", 1)), this);
    }

    /**
     * Stores the given time and a validity limit of local midnight of that day plus 172800000 ms.
     * For example, a time at 15:00 on some day is valid until the start of the day after next. A
     * time of 0 is ignored.
     */
    private void saveInitTime(long l) {
        if (l != 0L) {
            try {
                Date date = new Date(l);
                // Formatting and re-parsing the date as yyyy-MM-dd drops the time of day, leaving
                // local midnight.
                SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd");
                String s = simpledateformat.format(date);
                // valid until two days after the start of that day
                long l1 = 172800000L + simpledateformat.parse(s).getTime();
                cn.brivovia.game9.module.log.Logger.debug("%s getInitTime todayStr: %s, valida: %d", "App#",s, Long.valueOf(l1));
                SharedPreferences.Editor editor = getPrefs().edit();
                editor.putLong("pref_init_time", l).commit();
                editor.putLong("pref_init_time_valida", l1).commit();
            } catch (ParseException parseexception) {
                cn.brivovia.game9.module.log.Logger.error(parseexception);
            }
        }
    }

    /**
     * Synchronized so that concurrent first calls cannot create two ids. The first call generates
     * and stores a random UUID and logs an activation stat and a base-information stat with device
     * identifiers and build details. Later calls return the stored id.
     */
    public synchronized String getUuid() {
        String s = getPrefs().getString("pref_uuid", null);
        if (s == null) {
            s = UUID.randomUUID().toString();
            getPrefs().edit().putString("pref_uuid", s).commit();
            String s1 = GameUtil.getImei(this);
            String s2 = GameUtil.getSubscriberId2(this);
            String s3 = GameUtil.getMacAddress2(this);
            cn.brivovia.game9.biz.stat.StatManager.getInstance().addStat((new StringBuilder()).append("activate`").append(s1)
                    .append("`").append(s2)
                    .append("`").append(s3).toString());
            cn.brivovia.game9.biz.stat.StatManager.getInstance().addStat((new StringBuilder()).append("baseinformation`")
                    .append(android.os.Build.MODEL).append("`")
                    .append(android.os.Build.VERSION.RELEASE).append("`")
                    .append(IoUtils.getDeviceDescription(instance)).toString());
        }
        return s;
    }

    /**
     * Built lazily here as well as in ensureInitialized, from the same conf/urlmapping.conf path.
     */
    public FileUrlResolver getUrlMapping() {
        if (urlMapping == null) {
            urlMapping = new FileUrlResolver(instance, (new StringBuilder()).append(htmlDirPath).append("/conf/urlmapping.conf").toString());
        }
        return urlMapping;
    }

    public void showToast(String s) {
        // A plain toast is an animated toast with no second line and zero for both numbers.
        showAnimationsToast(s, null, 0, 0);
    }

    /**
     * The back process forwards the toast through BackProcMessenger, using the event's ordinal as
     * message code. The main process posts it on its own event center. The two ints are passed to
     * the info constructor in reverse order.
     */
    public void showAnimationsToast(String s, String s1, int i, int j) {
        AnimationsToastInfo animationstoastinfo = new AnimationsToastInfo(s, s1, j, i, 0);
        if (!isMainProcess()) {
            BackProcMessenger.send(EventType.SHOW_ANIMATIONS_TOAST.ordinal(), animationstoastinfo);
        } else {
            instance.getEventCenter().post(EventType.SHOW_ANIMATIONS_TOAST, animationstoastinfo, 1);
        }
    }

    public void showAnimationsToastRes(int i, int j, int k, int l) {
        Resources resources = instance.getResources();
        String s = resources.getString(i);
        String s1 = null;
        // The second string is looked up only for a positive resource id; otherwise it stays null.
        if (j > 0) {
            s1 = resources.getString(j);
        }
        showAnimationsToast(s, s1, k, l);
    }

    /**
     * Routes by thread, not process: from a non-main thread the toast goes through
     * BackProcMessenger, and on the main thread it is posted to the event center.
     */
    public void showAccountToast(String s, String s1, int i, int j, int k) {
        Thread thread = Thread.currentThread();
        Thread thread1 = Looper.getMainLooper().getThread();
        AnimationsToastInfo animationstoastinfo = new AnimationsToastInfo(s, s1, j, i, k);
        if (thread != thread1) {
            BackProcMessenger.send(EventType.SHOW_ACCOUNT_TOAST.ordinal(), animationstoastinfo);
        } else {
            instance.getEventCenter().post(EventType.SHOW_ACCOUNT_TOAST, animationstoastinfo, 1);
        }
    }

    /**
     * Parsed lazily from prefs with "{}" as default. A parse failure leaves the field null.
     */
    public JSONObject getStrategiesClicked() {
        if (strategiesClicked == null) {
            String s = getPrefs().getString("pref_strategies_clicked_list", "{}");
            try {
                strategiesClicked = new JSONObject(s);
            } catch (Exception exception) {
                cn.brivovia.game9.module.log.Logger.error(exception);
            }
        }
        return strategiesClicked;
    }

    public void setStrategiesClicked(JSONObject jsonobject) {
        // Null or empty objects are ignored, so the list cannot be emptied through this setter;
        // entries go away only through removeStrategiesClicked.
        if (jsonobject == null || jsonobject.length() <= 0) {
            return;
        } else {
            strategiesClicked = jsonobject;
            getPrefs().edit().putString("pref_strategies_clicked_list", jsonobject.toString()).commit();
            return;
        }
    }

    /**
     * Loads the cached object, then removes the key and persists the whole object again only when
     * the key was present.
     */
    public void removeStrategiesClicked(String s) {
        strategiesClicked = getStrategiesClicked();
        if (strategiesClicked.has(s)) {
            strategiesClicked.remove(s);
            getPrefs().edit().putString("pref_strategies_clicked_list", strategiesClicked.toString()).commit();
        }
    }

    /**
     * Same lazy parse as getStrategiesClicked, under its own preference key.
     */
    public JSONObject getGiftClicked() {
        if (giftClicked == null) {
            String s = getPrefs().getString("pref_gift_clicked_list", "{}");
            try {
                giftClicked = new JSONObject(s);
            } catch (Exception exception) {
                cn.brivovia.game9.module.log.Logger.error(exception);
            }
        }
        return giftClicked;
    }

    public void setGiftClicked(JSONObject jsonobject) {
        // Null or empty objects are ignored, as in setStrategiesClicked.
        if (jsonobject == null || jsonobject.length() <= 0) {
            return;
        } else {
            giftClicked = jsonobject;
            getPrefs().edit().putString("pref_gift_clicked_list", jsonobject.toString()).commit();
            return;
        }
    }

    /**
     * Persists only when the key was present and removed.
     */
    public void removeGiftClicked(String s) {
        giftClicked = getGiftClicked();
        if (giftClicked.has(s)) {
            giftClicked.remove(s);
            getPrefs().edit().putString("pref_gift_clicked_list", giftClicked.toString()).commit();
        }
    }

    final void startDownloadService() {
        cn.brivovia.game9.module.log.Logger.debug("%s Start DownloadService", "App#");
        // The service starts only when storage reports ready; otherwise only the log lines run.
        if (IoUtils.isStorageReady()) {
            cn.brivovia.game9.module.log.Logger.debug("%s DownloadService", "App#");
            startService(new Intent(this, cn.brivovia.game9.system.service.DownloadService.class));
        }
        cn.brivovia.game9.module.log.Logger.debug("%s End DownloadService", "App#");
    }

    final void startPushService() {
        // Starts the push service only if ActivityManager does not list it as running.
        if (!IoUtils.isServiceRunning(instance, cn.brivovia.game9.system.service.NotificationsPushService.class.getName())) {
            cn.brivovia.game9.module.log.Logger.debug("%s Start NotificationsPushService", "App#");
            startService(new Intent(this, cn.brivovia.game9.system.service.NotificationsPushService.class));
            cn.brivovia.game9.module.log.Logger.debug("%s End NotificationsPushService", "App#");
        }
    }

    public ConfigManager getConfigManager() {
        if (configManager == null) {
            configManager = new ConfigManager();
        }
        return configManager;
    }

    public BrivoViaRequestManager getRequestSender() {
        return BrivoViaRequestManager.getInstance(this);
    }

    public static BrivoViaClientApplication getInstance() {
        return instance;
    }

    public String getHtmlDirPath() {
        // The back process never sets the field in onCreate, so the path is built here on first
        // use.
        if (htmlDirPath == null || "".equals(htmlDirPath)) {
            htmlDirPath = (new StringBuilder()).append(instance.getFilesDir().getAbsolutePath()).append("/html").toString();
        }
        return htmlDirPath;
    }

    /**
     * The first version name seen is stored and returned from then on. A null version name is
     * stored as "", and the next call sees an empty value and tries again.
     */
    public String getInitVersionName() {
        String s = getPrefs().getString("pref_init_version_name", "");
        if (TextUtils.isEmpty(s)) {
            s = PackageUtil.getVersionName(instance);
            if (s == null) {
                s = "";
            }
            getPrefs().edit().putString("pref_init_version_name", s).commit();
        }
        return s;
    }

    public MessagePump getEventCenter() {
        return eventCenter;
    }

    public AccountComponent getLoginTask() {
        return loginTask;
    }

    public BufferPool getStatDispatcher() {
        return statDispatcher;
    }

    /**
     * Synchronized so that one instance is created even when first requested from several threads.
     */
    public synchronized ImageDownloadManager getStatsCollector() {
        if (statsCollector == null) {
            statsCollector = new ImageDownloadManager();
        }
        return statsCollector;
    }

    /**
     * Lets the next ensureInitialized run the whole set-up again, including template unpacking,
     * and empties the icon cache.
     */
    public void resetInit() {
        needInitHtml = true;
        initialized = false;
        firstRun = false;
        if (imageCache != null) {
            imageCache.clear();
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Sets firstRun before starting the polling thread named "CheckSizeTasks".
     */
    private void startSizeCheckTask() {
        firstRun = true;
        (new PollingThread(this, "CheckSizeTasks")).start();
    }

    /**
     * Builds a new two-element list on each call, secondary storage first and primary second, and
     * posts it as CHECK_SDCARD_SIZE. The post happens while sdCardLock is held.
     */
    public void checkSdCardSize() {
        synchronized (sdCardLock) {
            sdCardSizeInfos = new ArrayList(2);
            MessageData primaryInfo = IoUtils.getPrimaryStorageInfo();
            MessageData secondaryInfo = IoUtils.getSecondaryStorageInfo();
            sdCardSizeInfos.add(secondaryInfo);
            sdCardSizeInfos.add(primaryInfo);
            instance.getEventCenter().post(EventType.CHECK_SDCARD_SIZE, sdCardSizeInfos, 1);
        }
    }

    /**
     * Returns false whenever the last upgrade refusal is under a week old (604800000 ms).
     * Otherwise it returns true for a non-system app. A system app needs a stored first-start time
     * more than a week old. That time is reset to now when missing or older than the APK file's
     * modification time, so a system app just updated is not prompted for seven days. Any
     * exception gives false.
     */
    public boolean shouldPromptUpgrade() {
        boolean flag;
        flag = false;
        boolean flag1 = false;
        try {
            boolean flag2 = !GameUtil.isSystemApp(this);
            long l = getPrefs().getLong("pref_last_reject_upgrade_timestamp", 0L);
            // one week in milliseconds
            if (l == 0L || l + 604800000L < System.currentTimeMillis()) {
                if (!flag2) {
                    long l1 = getPrefs().getLong("tmp_first_start_ts", 0L);
                    File file = new File(getPackageManager()
                            .getPackageInfo(getPackageName(), 0).applicationInfo.sourceDir);
                    if (l1 == 0L || l1 < file.lastModified()) {
                        l1 = System.currentTimeMillis();
                        getPrefs().edit().putLong("tmp_first_start_ts", l1).commit();
                    }
                    if (l1 + 604800000L < System.currentTimeMillis()) {
                        flag1 = true;
                    }
                    flag2 = flag1;
                }
                flag = flag2;
            }
        } catch (Exception exception) {
            cn.brivovia.game9.module.log.Logger.error(exception);
        }
        return flag;
    }

    @Override
    public void onMessage(Message2 message) {
        // Events other than the four listed cases are ignored.
        switch (message.type) {
            case DOWNLOADED_SERVICE_KILLED:
                startDownloadService();
                break;
            default:
                break;
            case ACCOUNT_STATUS_CHANGE:
                // Only the main process starts the login sync, and only when the payload's first
                // value is LOGINED.
                if (mainProcess && ((MessageData) message.payload).first == cn.brivovia.game9.biz.account.common.AccountStatus.LOGINED) {
                    ThreadPools.runOnPool(new LoginSyncTask(this));
                }
                break;
            case SYNC_FOLLOW_COMPLETE:
                cn.brivovia.game9.module.log.Logger.debug("Follow#sync follow data complete", new Object[0]);
                // Clears the syncing flag so follow data can be synced again.
                getRequestManager().putBoolean("isSyncingFollow", false);
                break;
            case CONNECT_BACK_PROC_COMPLETE:
                cn.brivovia.game9.module.log.Logger.debug("IPC#connect success", new Object[0]);
                // Once the back process is connected, the main process runs its delayed init,
                // start task and cache flush. It also syncs the follow snapshot for a logged-in
                // user whose user-center info is still missing.
                runConnectTask();
                ThreadPools.runOnPool(new AppStartTask(this));
                runCacheFlush();
                if (getAccountManager().isLoggedIn() && getAccountManager().getUserCenterInfo() == null) {
                    cn.brivovia.game9.api.bridge.gift.BridgeDispatcher.syncFollowSnapshot();
                }
                break;
        }
    }

    /**
     * Cached until resetPrefs. The main process wraps the private "BrivoViaClient" file in
     * IpcSharedPreferences; other processes use it directly.
     */
    public SharedPreferences getPrefs() {
        if (prefs == null) {
            if (mainProcess) {
                prefs = new IpcSharedPreferences(getSharedPreferences("BrivoViaClient", 0));
            } else {
                prefs = getSharedPreferences("BrivoViaClient", 0);
            }
        }
        return prefs;
    }

    /**
     * The next getPrefs call builds the preferences object again.
     */
    public void resetPrefs() {
        prefs = null;
    }

    public void startStatTask() {
        BackgroundExecutor.execute(new NotificationPrefsClearTask(this));
    }

    public void saveFromWhichPage(String s) {
        getPrefs().edit().putString("pref_key_from_which_page", s).commit();
    }

    private int unusedCount;
    private String unusedString;
    private long recommendRequestTime;
    boolean requestDone;
    public boolean flag;

    /**
     * On a non-WiFi network it marks the recommendation as shown and returns, so no request is
     * made later on WiFi either. On WiFi, the first call marks it shown, clears requestDone, sends
     * the game list request, and queues a timeout task for 5000 ms later.
     */
    public void requestRecommendData() {
        if (cn.brivovia.game9.lib.net.NetworkMonitor.getNetworkType() != cn.brivovia.game9.lib.net.NetworkState.WIFI) {
            getPrefs().edit().putBoolean("recommend_is_showed", true).commit();
            return;
        }
        if (!getPrefs().getBoolean("recommend_is_showed", false)) {
            cn.brivovia.game9.module.log.Logger.debug("%s start download recommend data", "App#");
            getPrefs().edit().putBoolean("recommend_is_showed", true).commit();
            recommendRequestTime = System.currentTimeMillis();
            requestDone = false;
            instance.getRequestSender().execute(RequestFactory.createGameListRequest(2001585, 1, "", 1, 20), this);
            ThreadPools.postDelayed(5000L, new RecommendTimeoutTask(this));
        }
    }

    /**
     * Blocks the calling thread. It polls appStarted every 100 ms. If the is_start_task string
     * resource reads "true", it processes scanned files and returns without waiting for the
     * recommendation. Otherwise it polls requestDone every 300 ms.
     */
    public void waitForTasks() {
        while (!appStarted) {
            SystemClock.sleep(100L);
        }
        if ("true".equalsIgnoreCase(getString(R.string.is_start_task))) {
            QuickDownloadManager.getInstance().processScannedFiles();
            return;
        }
        while (!requestDone) {
            SystemClock.sleep(300L);
        }
    }

    /**
     * The main process is the one named exactly "cn.brivovia.game9". Returns false when no such
     * process is listed.
     */
    private boolean isMainProcessCheck() {
        for (Iterator iterator = ((ActivityManager) getSystemService("activity"))
                .getRunningAppProcesses().iterator(); iterator.hasNext();) {
            android.app.ActivityManager.RunningAppProcessInfo runningappprocessinfo = (android.app.ActivityManager.RunningAppProcessInfo) iterator
                    .next();
            if (runningappprocessinfo.processName.equals("cn.brivovia.game9")) {
                return runningappprocessinfo.pid == android.os.Process.myPid();
            }
        }

        return false;
    }

    public boolean isMainProcess() {
        return mainProcess;
    }

    public IpcBridge getIpcMessenger() {
        return ipcBridge;
    }

    /**
     * Dispatches on request type. Results are stored in prefs, posted on the event center, or
     * passed to pool tasks; unlisted types are ignored.
     */
    @Override
    public void onRequestFinished(Request request, Bundle bundle) {
        switch (request.getRequestType()) {
        case 8002:
            cn.brivovia.game9.module.log.Logger.debug("%s request finish", "App#");
            // Type 8002 records the init time, marks device specs as posted, and sets the upload
            // state to 0, which uploadInitInfo sends next time.
            saveInitTime((new Date()).getTime());
            getPrefs().edit().putBoolean("pref_posted_device_specs", true).commit();
            getPrefs().edit().putInt("pref_key_upload_init_state", 0).commit();
            break;
        case 8003:
            getPrefs().edit().putLong("pref_last_launch_time", System.currentTimeMillis()).commit();
            break;
        case 2102:
            keywords.clear();
            // The old list is cleared and replaced by the bundle's list, which is null when the
            // bundle lacks the "inputKeywordsData" key.
            keywords = parseKeywords(bundle);
            eventCenter.post(EventType.REFRESH_CATE_KEY_WORD, keywords, 3);
            return;
        case 8004:
            cn.brivovia.game9.biz.splash.SplashManager.storePromoteData(bundle);
            break;
        case 1701:
            if (bundle != null) {
                // The class loader is set before getParcelable so the parcel can build
                // SplashResult. A missing entry passes null to the task.
                bundle.setClassLoader(cn.brivovia.game9.model.parcel.other.SplashResult.class.getClassLoader());
                cn.brivovia.game9.model.parcel.other.SplashResult splashresult = (cn.brivovia.game9.model.parcel.other.SplashResult) bundle
                        .getParcelable(SplashUpdateParams.RESULT_KEY);
                ThreadPools.runOnPool(new SplashUpdateTask(this, splashresult));
            }
            break;
        case 2201:
            if (bundle != null) {
                // The template result is queued only when present; a null bundle or entry does
                // nothing.
                bundle.setClassLoader(cn.brivovia.game9.model.parcel.other.HtmlTemplateResult.class.getClassLoader());
                cn.brivovia.game9.model.parcel.other.HtmlTemplateResult htmltemplateresult = (cn.brivovia.game9.model.parcel.other.HtmlTemplateResult) bundle
                        .getParcelable(HtmlTemplateOperation.KEY_HTML_TEMPLATE_INFOS);
                if (htmltemplateresult != null) {
                    ThreadPools.runOnPool(new TemplateUpdateTask(this, htmltemplateresult));
                }
            }
            break;
        case 2501:
            // requestDone stays false while RecommendResolveTask runs, so waitForTasks keeps
            // waiting.
            requestDone = false;
            ThreadPools.runOnPool(new RecommendResolveTask(this, bundle));

            break;

        }
    }

    /**
     * Only the recommendation request is handled. Setting requestDone lets waitForTasks stop
     * waiting after a failure.
     */
    @Override
    public void onRequestError(Request request, Bundle bundle, int statusCode, int errorType) {
        switch (request.getRequestType()) {
        case 2501:
            requestDone = true;
            break;
        }
    }

    public static void putCache(String s, String s1) { 
        memoryCache.put(s, s1);
    }

    /**
     * Returns the given default when the key is absent.
     */
    public static String getCache(String s, String s1) {
        String s2 = (String) memoryCache.get(s);
        return s2 != null ? s2 : s1;
    }

    public static void removeCache(String s) {
        memoryCache.remove(s);
    }

    /**
     * Runs the unforced splash and template checks and always asks for upgrade info.
     */
    public void runLaunchChecks() {
        checkSplashUpdate(false);
        checkTemplateUpdate(false);
        requestUpgradeInfo();
    }

    boolean appStarted;
    private boolean rejectUpgrade;
    private ArrayList keywords;

    /**
     * Held in memory only; shouldPromptUpgrade reads the persisted refusal time instead.
     */
    public void setRejectUpgrade(boolean flag) {
        rejectUpgrade = flag;
    }

    public boolean isRejectUpgrade() {
        return rejectUpgrade;
    }

    private boolean foreground;
    private ApkInstaller installer;

    /**
     * Whether the main screen is in front; MainActivity keeps it current.
     */
    public void setForeground(boolean flag) {
        foreground = flag;
    }

    public void onMainActivityCreated() {
        foreground = true;
    }

    public boolean isRequestDone() {
        return requestDone;
    }

    /**
     * Synchronized lazy creation, so callers share one ApkInstaller.
     */
    public synchronized ApkInstaller getInstaller() {
        if (installer == null) {
            installer = new ApkInstaller(this);
        }
        return installer;
    }

    /**
     * onCreate already creates one, so this fallback matters only for calls made before onCreate.
     */
    public AccountManager getAccountManager() {
        if (accountManager == null) {
            accountManager = new AccountManager();
        }
        return accountManager;
    }

    /**
     * Maps each registered command to its action, forcing the template and splash checks. It
     * returns false in every case, including unknown commands.
     */
    @Override
    public boolean onNotifyCommand(NotifyCommand notifycommand) {
        String s = notifycommand.getCmd();
        if (s.equals(CommandCenter.CMD_UPLOAD_INIT)) {
            uploadInitInfo();
        } else if (s.equals(CommandCenter.CMD_CHECK_TEMPLATE)) {
            checkTemplateUpdate(true);
        } else if (s.equals(CommandCenter.CMD_CHECK_SPLASH)) {
            checkSplashUpdate(true);
        } else if (s.equals(CommandCenter.CMD_CHECK_UPGRADE)) {
            requestUpgradeInfo();
        }
        return false;
    }

    public void sendFollowSyncBroadcast() {
        Intent intent = new Intent();
        intent.setAction("cn.brivovia.game9.notifications.syncFollowNotify.login");
        // Setting the package limits delivery to receivers inside this app.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    public RecommendData getRecommendData() {
        return recommendData;
    }

    public void clearRecommendData() {
        recommendData = null;
    }

    final Integer sdCardLock;

    public void requestConfig() {
        getRequestSender().execute(RequestFactory.createCombineCacheRequest(), this);
    }

    public ArrayList getKeywords() {
        return keywords;
    }

    public void setKeywords(ArrayList arraylist) {
        // Null or empty lists are ignored, so the current keywords stay.
        if (arraylist == null || arraylist.size() <= 0) {
            return;
        } else {
            keywords = arraylist;
            return;
        }
    }

    /**
     * The initial empty list is replaced by the bundle's parcelable list. The class loader is set
     * first so the keyword parcels can be read.
     */
    private ArrayList parseKeywords(Bundle bundle) {
        ArrayList arraylist = new ArrayList(0);
        bundle.setClassLoader(cn.brivovia.game9.model.parcel.recommend.RecommendKeywordInfo.class.getClassLoader());
        arraylist = bundle.getParcelableArrayList("inputKeywordsData");
        return arraylist;
    }

}
