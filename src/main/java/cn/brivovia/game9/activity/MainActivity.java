/*
 * Runs the app's main screen: it hosts a HomeView, turns launch and notification intents into page
 * jumps, and reacts to app-wide events from the application's MessagePump. onCreate records the
 * static instance and posts a StartupTask. The onReady override builds the view, registers this
 * activity as a listener for many event types, and dispatches the launch intent; onNewIntent calls
 * onReady again whenever activityRunning is false. onMessage acts on pump events, while network
 * replies come back through onRequestFinished and onRequestError and are routed by request type.
 * The version check runs as a chain: checkNewVersion sends a request, handleUpgradeResponse posts
 * SHOW_UPGRADE_MESSAGE_BOX, and onMessage shows the dialog. Static fields expose running state and
 * counters to other code.
 */
package cn.brivovia.game9.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import cn.brivovia.game9.R;
import cn.brivovia.game9.api.bridge.gift.BridgeDispatcher;
import cn.brivovia.game9.api.bridge.gift.SyncGiftBookRequest;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.account.AccountComponent;
import cn.brivovia.game9.biz.account.common.ToastHelper;
import cn.brivovia.game9.biz.base.ui.AnimationToastHelper;
import cn.brivovia.game9.biz.base.ui.DialogActionListener;
import cn.brivovia.game9.biz.base.ui.MessageBoxListener;
import cn.brivovia.game9.biz.base.ui.DownloadStartedDialog;
import cn.brivovia.game9.biz.download.GameDownloader;
import cn.brivovia.game9.biz.home.ActivityLauncher;
import cn.brivovia.game9.biz.home.HomeView;
import cn.brivovia.game9.biz.pullup.QuickDownloadManager;
import cn.brivovia.game9.biz.share2.ShareUtils;
import cn.brivovia.game9.biz.share3.SinaShare;
import cn.brivovia.game9.biz.stat.StatManager;
import cn.brivovia.game9.biz.util.GameUtil;
import cn.brivovia.game9.biz.util.JsonPrefs;
import cn.brivovia.game9.biz.util.NavigationBarUtils;
import cn.brivovia.game9.biz.util.NavigationUtil;
import cn.brivovia.game9.biz.util.PackageUtil;
import cn.brivovia.game9.config.PrefKeys;
import cn.brivovia.game9.lib.datadroid.requestmanager.Request;
import cn.brivovia.game9.lib.datadroid.requestmanager.RequestListener;
import cn.brivovia.game9.lib.net.NetworkMonitor;
import cn.brivovia.game9.lib.net.NetworkState;
import cn.brivovia.game9.lib.thread.BackgroundExecutor;
import cn.brivovia.game9.lib.thread.ThreadPools;
import cn.brivovia.game9.lib.util.IoUtils;
import cn.brivovia.game9.model.data.ServiceLocator;
import cn.brivovia.game9.model.db.DownloadRecordDao;
import cn.brivovia.game9.model.parcel.other.ClientUpgradeResult;
import cn.brivovia.game9.model.pojo.AnimationsToastInfo;
import cn.brivovia.game9.model.pojo.DownloadRecord;
import cn.brivovia.game9.model.pojo.InstalledGameInfo;
import cn.brivovia.game9.module.alarm.AlarmUtils;
import cn.brivovia.game9.module.message.EventType;
import cn.brivovia.game9.module.message.Message2;
import cn.brivovia.game9.module.message.MessageData;
import cn.brivovia.game9.module.message.MessageListener;
import cn.brivovia.game9.module.message.MessagePump;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.net.operation.ClientUpgradeOperation;
import cn.brivovia.game9.net.dns.ApiHost;
import cn.brivovia.game9.net.operation.SubmitReportOperation;
import cn.brivovia.game9.net.request.RequestFactory;
import cn.brivovia.game9.system.service.UpgradeService;
import cn.brivovia.gamemanager.biz.util.NativeUtil;

import code.util.Init;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for clicks, request replies, pump messages and Weibo share
 * responses, so the same object is handed to eventCenter.addListener, to the request sender and to
 * SinaShare.handleIntent.
 */
public class MainActivity extends BaseStartupActivity implements View.OnClickListener, RequestListener,
        MessageListener, IWeiboHandler.Response {
    /**
     * Set true at the end of onReady and false in finish and unregisterEvents. onNewIntent uses it
     * to decide whether the screen must be rebuilt, and handleIntent uses it to choose the connect
     * state recorded in notification stats.
     */
    public static boolean activityRunning = false;

    /**
     * Assigned in onCreate and cleared in onDestroy, so getInstance returns null before creation
     * and after destruction.
     */
    private static MainActivity instance;

    /**
     * Created only in onReady, so handleIntent, refreshFragment, reloadFragment and
     * onRestoreInstanceState depend on onReady having run before they dereference it.
     */
    private HomeView mainFragment;

    BrivoViaClientApplication application;

    private MessagePump eventCenter;

    /**
     * Read only by the PACKAGE_UNINSTALLED case, which installs its APK when the uninstalled
     * package matches. That case clears the field after any uninstall event, matching or not.
     */
    DownloadRecord pendingInstallRecord;

    /**
     * Starts true. onReady sets it false when it opens the recommend web dialog, and the
     * RECOMMEND_PAGE_IS_CLOSE event sets it back to true.
     */
    boolean recommendPageClosed = true;
    /**
     * Static copy of the HAS_NEW_VERSION payload, which handleUpgradeResponse posts after every
     * version check.
     */
    public static boolean hasNewVersion = false;
    public static int upgradeAppCount = 0;
    /**
     * Refreshed by querying DownloadRecordDao.getDownloadCount on each download-related event
     * rather than by counting up and down, so it always reflects the stored records.
     */
    public static int myGamesDownloadCount = 0;
    public static MainActivity getInstance() {
        return instance;
    }
    /**
     * Millisecond timestamp taken in onResume. onPause turns it into seconds spent in the
     * foreground, then resets it to 0 so that a second onPause without a resume reports nothing.
     */
    private long resumeTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MobclickAgent.updateOnlineConfig(this);

        // The application and its event pump are fetched before super.onCreate, so eventCenter is
        // already set by the time the base class runs.
        application = (BrivoViaClientApplication) getApplication();
        eventCenter = application.getEventCenter();

        super.onCreate(savedInstanceState);

        // Announces creation on the pump. unregisterEvents posts the matching
        // MAIN_ACTIVITY_FINISHED with the same extra argument.
        eventCenter.post(EventType.MAIN_ACTIVITY_CREATED, Integer.valueOf(3));
        Logger.info("");

        NavigationBarUtils.hideNavigationBar(getWindow().getDecorView());

        application.onMainActivityCreated();
        // From here on getInstance returns this activity, until onDestroy clears it.
        instance = this;
        // The startup work is posted to ThreadPools instead of run inline, so onCreate does not
        // wait for it.
        runStartupTask();
        AnimationToastHelper.flushPending(this);

        Init.umenginit();
    }

    @Override
    public void finish() {
        // Reached directly and through the EXIT event. Clearing the flag first means a later
        // onNewIntent rebuilds the screen through onReady.
        activityRunning = false;
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the foreground flag and the static instance are reset here. Event listeners are
        // dropped earlier, in onPause, when isFinishing is true.
        application.setForeground(false);
        instance = null;
    }

    private void registerEvents() {
        // Called from onReady, so a second onReady registers again. onMessage acts on some of
        // these types and lets the rest fall through to its default branch.
        eventCenter.addListener(EventType.INSTALL_APP, this);
        eventCenter.addListener(EventType.LAUNCH_APP, this);
        eventCenter.addListener(EventType.UNINSTALL_APP, this);
        eventCenter.addListener(EventType.FORCE_UPGRADE_APP, this);
        eventCenter.addListener(EventType.SHOW_REPORT_DIALOG, this);

        eventCenter.addListener(EventType.PACKAGE_UNINSTALLED, this);
        eventCenter.addListener(EventType.USE_SYSTEM_INSTALLER_IN_ACTIVITY, this);
        // 左右滑动菜单
        eventCenter.addListener(EventType.CHANGED_SLIDING_MENU_CAN_PAUSE, this);

        eventCenter.addListener(EventType.TOGGLE_SLIDING_MENU, this);

        eventCenter.addListener(EventType.SLIDING_MENU_CHECK_UPGRADE_TIME, this);

        eventCenter.addListener(EventType.SLIDING_MENU_OPEN, this);

        eventCenter.addListener(EventType.SLIDING_MENU_REBOUND, this);

        eventCenter.addListener(EventType.SLIDING_MENU_IS_CLOSED, this);

        // Default Action
        eventCenter.addListener(EventType.NATIVE_DEFAULT_ACTION_STATE, this);

        eventCenter.addListener(EventType.MAIN_PAGE_SWITCH, this);

        eventCenter.addListener(EventType.EXIT, this);

        eventCenter.addListener(EventType.EXTERNAL_SWITCH_PAGE,this);

        // 升级相关
        eventCenter.addListener(EventType.CHECK_SDCARD_SIZE, this);
        eventCenter.addListener(EventType.SHOW_UPGRADE_MESSAGE_BOX, this);

        // 推荐页面是否关闭
        eventCenter.addListener(EventType.RECOMMEND_PAGE_IS_CLOSE, this);

        // 添加新的下载任务
        eventCenter.addListener(EventType.DOWNLOAD_EVENT_NEW_DOWNLOAD_TASK, this);

        eventCenter.addListener(EventType.SHOW_VERSION_INFO_MESSAGE_BOX, this);

        // 跳转到最新的游戏助手
        eventCenter.addListener(EventType.OPEN_ASSISTANT_PAGE, this);

        // 网页上的直接下载
        eventCenter.addListener(EventType.URL_DIRECTION_DOWNLOAD_FROM_REMOTE, this);
        eventCenter.addListener(EventType.URL_DIRECTION_DOWNLOAD_FROM_LOCAL, this);

        // 显示动画提示窗
        eventCenter.addListener(EventType.SHOW_ANIMATIONS_TOAST, this);

        // 更新快速下载的内容
        eventCenter.addListener(EventType.QUICK_DOWNLOAD_SET_DOWNLOAD_JSONOBJECT, this);

        eventCenter.addListener(EventType.HAS_NEW_VERSION, this);

        // 更新可升级的软件数
        eventCenter.addListener(EventType.UPDATE_UPGRADE_APP_COUNT, this);
        // 我的游戏下载数目
        eventCenter.addListener(EventType.MY_GAMES_DOWNLOAD_APP_COUNT, this);

        // 取消下载任务
        eventCenter.addListener(EventType.DOWNLOAD_EVENT_CANCEL, this);

        eventCenter.addListener(EventType.DELETE_DOWNLOAD_RECORD_COMPLETE, this);

        eventCenter.addListener(EventType.DOWNLOAD_EVENT_COMPLETE, this);

        eventCenter.addListener(EventType.SHOW_ACCOUNT_TOAST, this);

        eventCenter.addListener(EventType.ACCOUNT_STATUS_CHANGE, this);
    }

    @Override
    protected void onReady() {
        setContentView(R.layout.main);
        // The flag is read from the launch intent before HomeView exists and is then handed to it
        // inside the args bundle below.
        boolean launchmygamespage = getIntent()
                .getBooleanExtra("launchmygamespage", false);

        registerEvents();

        // Cookie setup can throw. Catching both Exception and StackOverflowError only logs the
        // failure, so the rest of onReady still builds the screen.
        try {
            CookieSyncManager.createInstance(this);
            CookieManager.getInstance().setAcceptCookie(true);
        } catch (Exception e) {
            Logger.debug(e);
        } catch (StackOverflowError e) {
            Logger.debug(e);
        }

        // HomeView is the only child added to R.id.container, and unregisterEvents later clears
        // that same container.
        ViewGroup container = (ViewGroup) getContainer();
        mainFragment = new HomeView(this);
        mainFragment.setOwnerActivity(this);
        container.addView(mainFragment);
        Bundle args = new Bundle();
        args.putBoolean("launchmygamespage", launchmygamespage); // 跳转到我的游戏页
        mainFragment.setCurrentFragment(args);

        // Pending recommend data opens the web dialog at once, and recommendPageClosed stays false
        // until the page reports that it has closed.
        if (application.getRecommendData() != null) {
            ActivityLauncher.launchWebDialogDefault(this);
            recommendPageClosed = false;
        }

        // DelayedStartTask runs 5000 ms, that is 5 seconds, after onReady, off the startup path.
        ThreadPools.postDelayed(5000L, new DelayedStartTask(this));

        // 接受Intent
        handleIntent(getIntent());

        BackgroundExecutor.execute(new BackgroundStartTask(this));

        // The flag is raised after handleIntent above, so a notification intent handled during
        // onReady gets connect state 2 or 0, never 1.
        activityRunning = true;

        reportFirstLaunch();
    }

    public View getContainer() {
        // The lookup depends on setContentView in onReady. Before that it yields null, and callers
        // that cast the result to ViewGroup would fail.
        return findViewById(R.id.container);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            if (mainFragment != null) {
                // On restore, the current page is refreshed only when HomeView reports fragment
                // type 1002. Other page types are left as they are.
                if (mainFragment.getCurrentFragmentType() == 1002) {
                    mainFragment.refreshCurrentPage();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        Logger.debug("");
        super.onResume();
        MobclickAgent.onResume(this);
        // Marks the app as being in the foreground, starts cookie syncing and stamps resumeTime
        // for the foreground-duration stat sent in onPause.
        this.application.setForeground(true);
        CookieSyncManager.createInstance(MainActivity.this).startSync();

        resumeTime = System.currentTimeMillis();
        // 已登录且同步过关注列表时再次同步
        String accountKey = BrivoViaClientApplication.getInstance().getAccountManager().getUcid()
                + "last_sync_follow_time";
        long lastUpdateTime = BrivoViaClientApplication.getInstance().getPrefs().getLong(accountKey, -1L);
        if (AccountComponent.getInstance().isLogined() && -1 != lastUpdateTime) {
            ThreadPools.post(new SyncFollowTask(this));
        }
        // 请求更新分享要显示的消息字段
        if (ShareUtils.getGameInfo(this.application) == null) {
            this.application.getTemplateManager().requestGameInfoUpdate(null, null);
        } else if (AlarmUtils.isTimeElapsed("pref_game_info_last_update_time", 0L, 300000L)) {
            // 5分钟内最多请求一次
            this.application.getTemplateManager().requestGameInfoUpdate(null, null);
        }
    }

    @Override
    protected void onPause() {
        Logger.debug("");
        super.onPause();
        MobclickAgent.onPause(this);
        application.setForeground(false);
        // The stat reads network`type`subtype`seconds. For example, pausing 125400 ms after resume
        // on a network named WIFI with an empty subtype records "network`WIFI``125" through
        // integer division.
        if (resumeTime > 0) {
            NetworkState networkState = NetworkMonitor.getNetworkType();
            StatManager.getInstance().addStat(
                    "network`" + networkState.getTypeName() + "`" + networkState.getSubtypeName() + "`"
                            + (System.currentTimeMillis() - resumeTime) / 1000L);
            resumeTime = 0;
        }
        // Listeners are removed only when the activity is finishing, so events keep reaching it
        // across ordinary pauses.
        if (isFinishing()) {
            unregisterEvents();
        }

        // Detaches this activity from the request sender on every pause. requestVersionCheck and
        // sendFeedbackRequest pass it again when they issue a request.
        application.getRequestSender().removeListener(this);
        CookieSyncManager.createInstance(MainActivity.this).stopSync();

    }

    private void unregisterEvents() {
        // Posts the finished event, resets the application's init state and clears activityRunning
        // before removing listeners, so a later onNewIntent rebuilds through onReady.
        eventCenter.post(EventType.MAIN_ACTIVITY_FINISHED, Integer.valueOf(3));
        application.resetInit();
        activityRunning = false;
        eventCenter.removeListener(EventType.INSTALL_APP, this);
        eventCenter.removeListener(EventType.LAUNCH_APP, this);
        eventCenter.removeListener(EventType.UNINSTALL_APP, this);
        eventCenter.removeListener(EventType.FORCE_UPGRADE_APP, this);
        eventCenter.removeListener(EventType.SHOW_REPORT_DIALOG, this);

        eventCenter.removeListener(EventType.PACKAGE_UNINSTALLED, this);
        eventCenter.removeListener(EventType.USE_SYSTEM_INSTALLER_IN_ACTIVITY, this);
        // 左右滑动菜单
        eventCenter.removeListener(EventType.CHANGED_SLIDING_MENU_CAN_PAUSE, this);

        eventCenter.removeListener(EventType.TOGGLE_SLIDING_MENU, this);

        eventCenter.removeListener(EventType.SLIDING_MENU_CHECK_UPGRADE_TIME, this);

        eventCenter.removeListener(EventType.SLIDING_MENU_OPEN, this);

        eventCenter.removeListener(EventType.SLIDING_MENU_REBOUND, this);

        eventCenter.removeListener(EventType.SLIDING_MENU_IS_CLOSED, this);

        // Default Action
        eventCenter.removeListener(EventType.NATIVE_DEFAULT_ACTION_STATE, this);

        eventCenter.removeListener(EventType.MAIN_PAGE_SWITCH, this);

        eventCenter.removeListener(EventType.EXIT, this);

        eventCenter.removeListener(EventType.EXTERNAL_SWITCH_PAGE,this);

        // 升级相关
        eventCenter.removeListener(EventType.CHECK_SDCARD_SIZE, this);
        eventCenter.removeListener(EventType.SHOW_UPGRADE_MESSAGE_BOX, this);

        // 推荐页面是否关闭
        eventCenter.removeListener(EventType.RECOMMEND_PAGE_IS_CLOSE, this);

        // 添加新的下载任务
        eventCenter.removeListener(EventType.DOWNLOAD_EVENT_NEW_DOWNLOAD_TASK, this);

        eventCenter.removeListener(EventType.SHOW_VERSION_INFO_MESSAGE_BOX, this);

        // 跳转到最新的游戏助手
        eventCenter.removeListener(EventType.OPEN_ASSISTANT_PAGE, this);

        // 是否有新的version
        eventCenter.removeListener(EventType.HAS_NEW_VERSION, this);

        // 网页上的直接下载
        eventCenter.removeListener(EventType.URL_DIRECTION_DOWNLOAD_FROM_REMOTE, this);
        eventCenter.removeListener(EventType.URL_DIRECTION_DOWNLOAD_FROM_LOCAL, this);

        // 显示动画提示窗
        eventCenter.removeListener(EventType.SHOW_ANIMATIONS_TOAST, this);

        // 更新快速下载的内容
        eventCenter.removeListener(EventType.QUICK_DOWNLOAD_SET_DOWNLOAD_JSONOBJECT, this);

        eventCenter.removeListener(EventType.SHOW_ACCOUNT_TOAST, this);

        eventCenter.removeListener(EventType.ACCOUNT_STATUS_CHANGE, this);
        ViewGroup container = (ViewGroup) getContainer();
        // Removing the views drops HomeView from the screen, but mainFragment still points at it
        // until onReady creates a new one.
        container.removeAllViews();
    }

    @Override
    protected void onNewIntent(Intent intent) {

        // After a finishing pause cleared the flag, the screen and its registrations are rebuilt
        // before the new intent is dispatched. onReady also dispatches getIntent(), but
        // handleIntent removes the request extra after each use, so an intent already handled is
        // not acted on again.
        if (!activityRunning) {
            onReady();
        }
        Logger.debug("");
        handleIntent(intent);
        // Lets the Weibo SDK read its callback from the intent. Responses arrive in onResponse
        // because this class implements IWeiboHandler.Response.
        SinaShare.handleIntent(intent, this);

        // commit writes the last-open timestamp synchronously on the calling thread.
        application.getPrefs().edit().putLong("pref_last_open_client", System.currentTimeMillis())
                .commit();
    }

    /**
     * Dispatches on the string extra "request". A null intent, an intent relaunched from recent
     * tasks and an intent without the extra are all ignored.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // 从最近任务列表打开的，不用响应
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
            return;
        }
        String request = intent.getStringExtra("request");
        Logger.debug(request + "");
        if (request != null) {
            if ("request_gsf_detail".equals(request)) {
                // gsf 游戏详情
                String gsfUrl = "" + ApiHost.getInstance().getDefaultHost()
                        + "/cdetaillink/sipgamedetail.html?gid=504484";
                gsfUrl = application.getUrlMapping().resolve(gsfUrl);
                ActivityLauncher.launchSubActivityWithExtra(BrivoViaClientApplication.getInstance(),
                        1006, "url", gsfUrl);
                StatManager.getInstance().addStat("");
            } else if ("request_install_apk".equals(request)) {
                // 安装apk包
                DownloadRecord downloadRecord = intent.getParcelableExtra("downloadRecord");
                application.getIpcMessenger().sendMessage(
                        20007,
                        downloadRecord);
            } else if ("request_jump_to_my_games_page".equals(request)) {
                // 跳转到我的游戏页面
                Bundle args = new Bundle();
                args.putBoolean("launchmygamespage", true);
                args.putInt("mygamesIndex", 0);
                mainFragment.setCurrentFragment(args);
                StatManager.getInstance().addStat("");
            } else if ("request_jump_to_forum_page"
                    .equals(request)) {
                // 跳转到游戏论坛
                String url = intent.getStringExtra("url");
                GameUtil.switchToPage("forum", null, url);
            } else if ("request_jump_to_my_games_download_page".equals(request)) {
                Bundle args = new Bundle();
                // 0，表示游戏下载管理
                args.putInt("args_tab_index", 0);
                ActivityLauncher.launchSubActivityWithBundle(BrivoViaClientApplication.getInstance(), 1059, args);
            } else if ("request_show_dialog".equals(request)) {
                // Missing dialog_id defaults to -1, and nothing is shown in that case.
                int showDialogType = intent.getIntExtra("dialog_id", -1);
                if (showDialogType != -1) {
                    NavigationUtil.showMessageBox(showDialogType, intent.getBundleExtra("extra_bundle"));
                }
            } else if ("request_jump_to_page".equals(request)) {
                // 跳转到指定页面
                intent.getBooleanExtra("is_quick_download", false);

                // The home view is reset with null args before navigating. fragment_type ≥ 0 opens
                // that sub-activity with an optional url extra (null when absent); otherwise
                // GameUtil.switchToPage uses page_type, params parsed as JSON, and destUrl.
                mainFragment.setCurrentFragment(null);
                final int fragmentId = intent.getIntExtra("fragment_type", -1);
                final String pageType = intent.getStringExtra("page_type");
                final String pageId = intent.getStringExtra("params");
                final String destUrl = intent.getStringExtra("destUrl");
                if (fragmentId >= 0) {
                    String url = null;
                    if (intent.hasExtra("url")) {
                        url = intent.getStringExtra("url");
                    }

                    ActivityLauncher.launchSubActivityWithExtra(BrivoViaClientApplication.getInstance(), fragmentId, "url", url);
                } else {
                    GameUtil.switchToPage(pageType,
                            IoUtils.parseJsonObject(pageId), destUrl);
                }

            } else if ("notifictions_jump_to_page".equals(request)) {
                // 推送消息
                Integer msgType = intent.getIntExtra("notifications_type", 0);
                String destUrl = intent.getStringExtra("notifications_targert_location");
                // connectState is 1 when activityRunning is true, 2 when it is false but GameUtil
                // still has a current page name, and 0 otherwise.
                int connectState = 0;
                if (activityRunning) {
                    connectState = 1;
                } else if (!TextUtils.isEmpty(GameUtil.getCurrentPageName())) {
                    connectState = 2;
                }
                int id = intent.getIntExtra("notifications_id",
                        0);
                int alarmType = intent.getIntExtra(
                        "notification_alarm_type", -1);
                long targetId = intent
                        .getLongExtra("notification_target_type", -1L);
                // 游戏下载的gameId
                int downloadGameGameId = intent.getIntExtra("notification_gameId_type", -1);
                String str = intent.getStringExtra("notification_stat_type");
                // Stat precedence: a non-empty notification_stat_type wins, then any alarm type
                // other than -1, then the generic msg_click record. For example, alarm type 3 with
                // game id 42 and connectState 1 records "42`1".
                if (!TextUtils.isEmpty(str)) {
                    StatManager.getInstance().addStat("noti_click`" + str + "`" + connectState + "`");
                } else if (-1 != alarmType) {
                    switch (alarmType) {
                        case 0:
                            StatManager.getInstance().addStat(targetId + "`" + connectState);
                            break;
                        case 1:
                            StatManager.getInstance().addStat(targetId + "`" + connectState);
                            break;
                        case 2:
                            StatManager.getInstance().addStat(targetId + "`" + connectState);
                            break;
                        case 3:
                            StatManager.getInstance().addStat(downloadGameGameId + "`" + connectState);
                            break;
                        default:
                            break;
                    }
                } else {
                    StatManager.getInstance().addStat("msg_click`" + id + "`" + msgType + "`" + connectState);
                }

                // 通过网络请求到达的推送消息
                String strPushNetworkTime = "";
                // Delivery latency in seconds is the current time minus the time stored under the
                // message id. For example, a stored 1000000 with a current time of 1065000 gives
                // "65". The key is removed afterwards, so each id is measured once.
                JSONObject jsonObjectNetworkIds = JsonPrefs.loadJsonPref("notifications_push_network_ids");
                if (jsonObjectNetworkIds != null && jsonObjectNetworkIds.length() > 0
                        && jsonObjectNetworkIds.has(id + "")) {
                    try {
                        // 计算消息从服务器到客户端的投放速度（秒）
                        strPushNetworkTime = ((System.currentTimeMillis() - jsonObjectNetworkIds
                                .getLong(id + "")) / 1000)
                                + "";
                        // 移除该消息
                        JsonPrefs
                                .removeJsonKey(id + "", "notifications_push_network_ids");
                    } catch (JSONException e) {
                        Logger.debug(e);
                    }
                }

                // 通过本地请求到达的推送消息
                if ("".equals(strPushNetworkTime)) {
                    JSONObject jsonObject = JsonPrefs.loadJsonPref("notifications_push_normal_ids");
                    if (jsonObject != null && jsonObject.length() > 0 && jsonObject.has(id + "")) {
                        try {
                            // 消息从服务器到客户端的投放速度（秒）
                            strPushNetworkTime = ((System.currentTimeMillis() - jsonObject
                                    .getLong(id + "")) / 1000)
                                    + "";
                            // 移除该消息
                            JsonPrefs
                                    .removeJsonKey(id + "", "notifications_push_normal_ids");
                        } catch (JSONException e) {
                            Logger.debug(e);
                        }
                    }
                }

                // The id's entry in the message-to-notification map is removed whatever the
                // message type.
                JsonPrefs.removeJsonKey(id + "", "notifications_msgid_mate_notifyid");

                switch (msgType) {
                    case 1:
                        // 推送消息-版本升级
                        mainFragment.setCurrentFragment(null);

                        // Each putX is committed separately, so both values are already on disk
                        // before the type-1 event is posted.
                        SharedPreferences.Editor editor = application.getPrefs().edit();
                        editor.putInt("pref_key_from_notifictions_id", id).commit();
                        editor.putBoolean("pref_key_from_notifictions_upgrade", true).commit();

                        eventCenter.post(EventType.NOTIFICATIONS_TO_SHOW_TYPE_1, Boolean.valueOf(true),
                                3);
                        break;
                    case 2:
                        // Type 2 resets the home view, posts NotificationType2Task and announces
                        // the type on the pump.
                        mainFragment.setCurrentFragment(null);
                        ThreadPools.post(new NotificationType2Task(this));

                        eventCenter.post(EventType.NOTIFICATIONS_TO_SHOW_TYPE_2, null,
                                3);
                        break;
                    default:
                        // Other types act only when a non-empty target location was sent, and the
                        // URL built by GameUtil.buildUrl carries from=msg and the message id.
                        if (destUrl != null && destUrl.length() > 0) {
                            JSONObject jSonObject = new JSONObject();
                            try {
                                jSonObject.put("from", "msg");
                                jSonObject.put("msgId", "" + id);
                                jSonObject.put("", "" + id);
                            } catch (JSONException e) {
                                Logger.info(e);
                            }

                            String url = GameUtil.buildUrl(jSonObject, destUrl, true, false);
                            if (url.startsWith("http://")) {
                                // 从推送消息到达的URL地址
                                ThreadPools.post(new OpenPushUrlTask(this, url));
                            } else {
                                if (!url.startsWith("/")) {
                                    url = "/" + url;
                                }
                                url = NavigationUtil.getHtmlRootUrl(this) + url;
                                url = application.getUrlMapping().resolve(url);
                                final String tempUrl = url;
                                final int tempId = id;
                                final int tempAlarmType = alarmType;
                                ThreadPools.post(new OpenPushPageTask(this, tempId, tempUrl, tempAlarmType));
                            }
                        }
                        break;
                }
            } else if ("request_to_main".equals(request)) {
                // main
                Bundle bundle = intent.getBundleExtra("to_main_args");
                // The caller's bundle is passed to HomeView unchanged and may be null.
                mainFragment.setCurrentFragment(bundle);
            }
            // Removing the extra stops the same Intent object from triggering the branch again,
            // for example when onReady re-reads getIntent().
            intent.removeExtra("request");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumeEvent = false;
        // Back is always consumed here and never reaches super. It runs the base class's startup
        // checks, and every other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            consumeEvent = true;
            runStartupChecks();
        } else {
            consumeEvent = super.onKeyDown(keyCode, event);
        }

        return consumeEvent;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Payloads are cast to the type each event carries. A payload of the wrong type throws, and
     * only the report-dialog branch catches exceptions.
     */
    @Override
    public void onMessage(Message2 event) {
        switch (event.type) {
            case LAUNCH_APP:
                // launch the application
                String packageName = (String) event.payload;
                NavigationUtil.launchApp(this, packageName);
                break;
            case UNINSTALL_APP:
                NavigationUtil.uninstallPackage(this, (String) event.payload);
                break;
            case SHOW_REPORT_DIALOG:
                if (event.payload != null) {
                    try {
                        // The report payload must hold a nested "jsonObj" with gameid, gamename
                        // and gameversion. A missing key throws JSONException, which is logged,
                        // and no dialog opens.
                        JSONObject jSonObject = ((JSONObject) event.payload)
                                .getJSONObject("jsonObj");
                        final String gameId = jSonObject.getString("gameid");
                        final String gameName = jSonObject.getString("gamename");
                        final String gameVersion = jSonObject
                                .getString("gameversion");
                        getStartupController().showPopupDialog(this, this, new ReportDialogListener(this, gameId,
                                gameName, gameVersion));
                    } catch (Exception e) {
                        Logger.info(e);
                    }
                }
                break;
            case PACKAGE_UNINSTALLED:
                if (pendingInstallRecord != null) {
                    InstalledGameInfo ii = (InstalledGameInfo) event.payload;
                    // The install runs only if the uninstalled package matches the pending record
                    // and its APK still exists at appDestPath.
                    if (ii.packageName.equals(pendingInstallRecord.pkgName)) {
                        if (NativeUtil.fileExists(pendingInstallRecord.appDestPath)) {
                            NavigationUtil.installApk(
                                    this, pendingInstallRecord.appDestPath);
                        }
                    }
                    pendingInstallRecord = null;
                }
                break;
            case USE_SYSTEM_INSTALLER_IN_ACTIVITY:
                // 安装下载好的文件
                Bundle payload = (Bundle) event.payload;
                DownloadRecord dr = payload
                        .getParcelable("download_record");
                boolean shouldCheckSign = payload.getBoolean("should_check_sign");
                boolean signMatched = payload.getBoolean("is_sign_matched");
                installDownloadedApk(dr, shouldCheckSign, signMatched);

                break;
            case SHOW_ACCOUNT_TOAST:
                AnimationsToastInfo animationsToastInfo4= (AnimationsToastInfo) event.payload;
                ToastHelper.showToast(animationsToastInfo4,this);
                break;
            case EXIT:
                finish();
                break;
            case SHOW_VERSION_INFO_MESSAGE_BOX:

                MessageData msgData = (MessageData) event.payload;
                // MessageData.first must be the dialog text and second a MessageBoxListener, which
                // receives the user's choice.
                getStartupController()
                        .showResumeDownloadDialog((String) msgData.first, (MessageBoxListener) msgData.second,
                                this);
                break;
            case SHOW_UPGRADE_MESSAGE_BOX:
                ClientUpgradeResult result = (ClientUpgradeResult) event.payload;
                if (result != null) {
                    String description = result.description;
                    String appUrl = result.appUrl;
                    boolean isForceUpgrade = result.force;
                    String versionName = result.versionName;
                    long apkFileSize = result.size;
                    String publishTime = result.uploadTime;
                    // The installed version code is captured now and passed to both dialog
                    // listeners along with the download URL.
                    String oldVersionCode = PackageUtil.getVersionCode(this);
                    getStartupController().showUpgradeDialog(description, versionName,
                            apkFileSize, publishTime, isForceUpgrade, this,
                            new UpgradePositiveListener(this, oldVersionCode, appUrl),
                            new UpgradeNegativeListener(this, oldVersionCode, appUrl));
                }
                break;
            case RECOMMEND_PAGE_IS_CLOSE:
                recommendPageClosed = true;
                break;
            case DOWNLOAD_EVENT_NEW_DOWNLOAD_TASK:
                DownloadRecord downloadRecord = (DownloadRecord) event.payload;
                // The download-started dialog is skipped for quick-download games and for packages
                // already installed, but the download count is refreshed in every case.
                if (!QuickDownloadManager.isGameIdForQuickDownload(downloadRecord.gameId)
                        && BrivoViaClientApplication.getInstance().getDownloadManager()
                        .getInstalledGame(downloadRecord.pkgName) == null) {
                    DownloadStartedDialog.show(this, downloadRecord);
                }
                MainActivity.myGamesDownloadCount =
                        ((DownloadRecordDao) ServiceLocator.get(DownloadRecordDao.class)).getDownloadCount();
                break;
            case HAS_NEW_VERSION:
                // The payload must be a non-null Boolean. handleUpgradeResponse always posts one
                // built with Boolean.valueOf.
                hasNewVersion = (Boolean) event.payload;
                break;
            case URL_DIRECTION_DOWNLOAD_FROM_REMOTE:

                // The remote and local variants differ only in the boolean passed to
                // GameDownloader.start. A null payload becomes an empty string.
                GameDownloader.start(
                        this, (event.payload == null ? ""
                        : event.payload.toString()), true);
                break;
            case URL_DIRECTION_DOWNLOAD_FROM_LOCAL:
                GameDownloader.start(
                        this, (event.payload == null ? ""
                        : event.payload.toString()), false);
                break;
            case SHOW_ANIMATIONS_TOAST:

                AnimationsToastInfo animationsToastInfo = (AnimationsToastInfo) event.payload;
                AnimationToastHelper.show(animationsToastInfo, this);
                break;
            case QUICK_DOWNLOAD_SET_DOWNLOAD_JSONOBJECT:
                JSONObject jsonObject = (JSONObject) event.payload;
                QuickDownloadManager.getInstance().onGameInfoReceived(jsonObject);
                break;
            case DOWNLOAD_EVENT_CANCEL:
            case DELETE_DOWNLOAD_RECORD_COMPLETE:
            case DOWNLOAD_EVENT_COMPLETE:
                MainActivity.myGamesDownloadCount =
                        ((DownloadRecordDao) ServiceLocator.get(DownloadRecordDao.class)).getDownloadCount();
                break;
            case UPDATE_UPGRADE_APP_COUNT:
                // Unboxes the Integer payload, so a null payload throws here.
                upgradeAppCount = (Integer) event.payload;
                break;
            case MY_GAMES_DOWNLOAD_APP_COUNT:
                MainActivity.myGamesDownloadCount =
                        ((DownloadRecordDao) ServiceLocator.get(DownloadRecordDao.class)).getDownloadCount();
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing when the APK file is missing. An already-installed package shows a tip and
     * defers to InstallApkTask with the signature flags; otherwise the system installer is opened
     * directly.
     */
    private void installDownloadedApk(DownloadRecord dr, boolean shouldCheckSign,
                                      boolean signMatched) {

        InstalledGameInfo installedPackage = application.getDownloadManager()
                .getInstalledGame(dr.pkgName);
        if (NativeUtil.fileExists(dr.appDestPath)) {
            if (installedPackage != null) {
                // Notify user
                getStartupController().showTip("", this);
                ThreadPools.post(new InstallApkTask(this, signMatched, shouldCheckSign, installedPackage, dr));
            } else {
                NavigationUtil.installApk(
                        this, dr.appDestPath);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Handles the two report-dialog buttons. The dialog's report tag is the
        // DialogActionListener supplied when the dialog was shown, for example
        // ReportDialogListener.
        switch (v.getId()) {
            case R.id.reportButton01:
                getStartupController().dismissPopupDialog();
                ((DialogActionListener) getStartupController().getPopupDialog().getReportTag()).onNegative();
                break;
            case R.id.reportButton02:
                // With no network, only a toast is shown and the dialog stays open. Empty feedback
                // also returns early without calling onPositive.
                if (NetworkMonitor.getNetworkType() == NetworkState.UNAVAILABLE) {
                    application.showAnimationsToast("\u7f51\u7edc\u5df2\u65ad\u5f00,\u53cd\u9988\u63d0\u4ea4\u5931\u8d25",
                            null, 0, 0);
                } else {
                    String feedback = getStartupController().getPopupDialog().getReportText();
                    if ("".equals(feedback)) {
                        application.showAnimationsToast("",
                                null, 0,
                                0);
                        return;
                    }
                    ((DialogActionListener) getStartupController().getPopupDialog().getReportTag()).onPositive();
                }
                break;
        }
    }

    /**
     * Starts UpgradeService with the download URL. While it runs, automatic calls to
     * checkNewVersion return early.
     */
    void startUpgradeService(String appUrl) {
        Intent upgradeService = new Intent(this, UpgradeService.class);
        upgradeService.putExtra("appUrl", appUrl);
        startService(upgradeService);
        this.application.showAnimationsToast("\u542f\u52a8\u540e\u53f0\u4e0b\u8f7d...", null,
                0, 0);
    }

    // 意见反馈
    final void sendFeedbackRequest(String contactTxt, String feedbackTxt,
                                   String userId, String passwd, String tableName, String recmdid,
                                   String recmdpos, String position, String clientNum) {

        // The report body sent is the popup dialog's current text, with the device model encoded
        // by IoUtils.encode. The reply arrives through onRequestFinished or onRequestError.
        this.application.getRequestSender().execute(RequestFactory.createEvolutionReportRequest(contactTxt, feedbackTxt,
                userId, getStartupController().getPopupDialog().getReportText(),
                IoUtils.encode(Build.MODEL), "", "", "", ""), this);
    }

    private void handleFeedbackResult(Bundle data) {
        // Success needs a non-null bundle whose SUBMIT_REPORT_KEY is true. Only success dismisses
        // the popup, while the tip is dismissed after every outcome, including an exception.
        boolean isSuccess = false;
        try {
            if (data != null) {
                isSuccess = data.getBoolean(
                        SubmitReportOperation.SUBMIT_REPORT_KEY, false);
            }

            if (isSuccess) {
                this.application.showAnimationsToast("\u611f\u8c22\u4f60\u7684\u53c2\u4e0e!",
                        null, 0, 0);
                getStartupController().dismissPopupDialog();
            } else {
                this.application.showAnimationsToast("",
                        null, 0, 0);
            }
        } catch (Exception e) {
            Logger.debug(e);
            this.application.showAnimationsToast("",
                    null, 0, 0);
        }

        getStartupController().dismissTip();

    }

    @Override
    public void onRequestFinished(Request request, Bundle data) {
        int type = request.getRequestType();
        // Type 1501 is the version check and type 2001 is the feedback report. Other request types
        // are ignored.
        switch (type) {
            case 1501:
                handleUpgradeResponse(data);
                break;
            case 2001:
                handleFeedbackResult(data);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestError(Request request, Bundle data, int statusCode, int errorType) {
        int type = request.getRequestType();
        // Errors go to the same handlers as successes. Both treat a null or empty bundle as a
        // failed or empty result.
        switch (type) {
          case 1501:
              handleUpgradeResponse(data);
              break;
          case 2001:
              handleFeedbackResult(data);
              break;
          default:
              break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to SinaShare so a share started from this activity can complete.
        SinaShare.onActivityResult(requestCode, resultCode, data);
    }

    public void refreshFragment() {
        mainFragment.updateTopNavVisibility();
    }

    // 查询版本升级
    public void checkNewVersion(boolean showMsg) {
        boolean canCheck = false;

        if (!showMsg) {
            //检查是否在后台下载apk
            boolean serviceStarted = IoUtils.isServiceRunning(this, UpgradeService.class.getCanonicalName());
            if (serviceStarted) {
                return;
            }
            // 自动检查更新的设置
            canCheck = application.getPrefs().getBoolean("auto_check_new_version", true);
            if (!canCheck) {
                return;
            }
        }

        if (showMsg || application.shouldPromptUpgrade()) {
            requestVersionCheck();
        }
    }

    private void requestVersionCheck() {
        // 请求更新信息
        try {
            // Sends the SDK level string and this package's versionCode. A failure, such as an
            // exception from getPackageInfo, is logged and no request is sent.
            this.application.getRequestSender().execute(
                    RequestFactory.createUpgradeRequest(
                            Build.VERSION.SDK,
                            String.valueOf(getPackageManager().getPackageInfo(
                                    getPackageName(), 0).versionCode)), this);
        } catch (Exception e) {
            Logger.warn(
                    "SlidMenu#SlidingMenuLogic requestCheckNewVersion cause exception: "
                            + e.toString());
        }
    }

    private void handleUpgradeResponse(Bundle bundle) {
        try {
            ClientUpgradeResult result = null;
            if (bundle != null) {
                // The class loader must be set before getParcelable, or unmarshalling
                // ClientUpgradeResult from the bundle fails.
                bundle.setClassLoader(ClientUpgradeResult.class
                        .getClassLoader());
                result = bundle
                        .getParcelable(ClientUpgradeOperation.KEY_NEW_VERSION_INFOS);
            }

            SharedPreferences pref = application.getPrefs();
            SharedPreferences.Editor edit = pref.edit();
            boolean isNewVersion=false;
            // A non-null result stores the has-new-version flag and the current versionCode;
            // otherwise only the flag is cleared.
            if (null != result) {
                edit.putBoolean("pref_has_new_version", true)
                        .commit();
                edit.putInt("pref_old_version", BrivoViaClientApplication.versionCode)
                        .commit();
                isNewVersion=true;
            } else {
                edit.putBoolean("pref_has_new_version",
                        false).commit();
            }

            // HAS_NEW_VERSION is posted after every response, while the upgrade dialog event
            // follows only when a result exists, which onMessage then shows.
            BrivoViaClientApplication.getInstance().getEventCenter()
                    .post(EventType.HAS_NEW_VERSION, Boolean.valueOf(isNewVersion));

            if (null != result) {
                application.getEventCenter().post(EventType.SHOW_UPGRADE_MESSAGE_BOX,
                        result, 3);
            }
        } catch (Exception e) {
            Logger.error("SlidMenu#SlidingMenuLogic responsecheckNewVersion cause exception: "
                    + e.toString());
        }
    }

    public void reloadFragment() {
        mainFragment.refreshCurrentPage();
    }

    private void runStartupTask() {
        ThreadPools.post(new StartupTask(this));
    }

    private void reportFirstLaunch() {
        // The sync runs only while the PrefKeys.imeiSyncBookedListMsg flag is false, with sync
        // type 1.
        SharedPreferences sharedPreferences = application.getPrefs();
        boolean isReported = sharedPreferences.getBoolean(PrefKeys.imeiSyncBookedListMsg, false);
        if (!isReported) {
            JSONObject json = new JSONObject();
            IoUtils.put(json, SyncGiftBookRequest.syncTypeKey, 1);
            BridgeDispatcher.syncGiftBookWithoutTab(json);
        }
    }

    @Override
    public void onResponse(BaseResponse response) {
        // Receives Weibo share results for the SinaShare.handleIntent call made in onNewIntent.
        SinaShare.onWeiboResponse(response);
    }
}
