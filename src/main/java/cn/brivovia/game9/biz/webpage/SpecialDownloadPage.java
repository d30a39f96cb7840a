/*
 * Shows a web page in a BrowserTab and drives a native download button under it from app events.
 * The page sends a game as JSON through WEBVIEW_EVENT_SET_DOWNLOAD_OBJECT. parseDownloadObject
 * turns it into game, gameType and a downloadRecord, either loaded through loadDownloadRecord or
 * built from the JSON, then calls refreshDownloadButton. Download and package events that pass
 * isSameRecord rewrite downloadRecord's state fields and redraw the button. onClick reads the
 * label currently shown to choose pause, resume, start, open or install, and sends stats tagged by
 * notification, alarm type or source page.
 */
package cn.brivovia.game9.biz.webpage;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.brivovia.game9.R;
import cn.brivovia.game9.biz.base.fragment.BrowserTabFragment;
import cn.brivovia.game9.biz.base.browser.BrowserTab;
import cn.brivovia.game9.biz.base.browser.MainBrowserViewClient;
import cn.brivovia.game9.biz.base.ui.TextProcessBar;
import cn.brivovia.game9.biz.download.impl.InterestedGameManager;
import cn.brivovia.game9.biz.packagestate.DownloadStateHelper;
import cn.brivovia.game9.biz.favorite.FavoriteChecker;
import cn.brivovia.game9.biz.popupmenu.DownloadListener;
import cn.brivovia.game9.biz.popupmenu.GameMenuListener;
import cn.brivovia.game9.biz.popupmenu.MenuConfig;
import cn.brivovia.game9.biz.share2.ShareParameter;
import cn.brivovia.game9.biz.share2.ShareUtils;
import cn.brivovia.game9.biz.stat.StatHelper;
import cn.brivovia.game9.biz.stat.StatManager;
import cn.brivovia.game9.biz.download.item.GameEntry;
import cn.brivovia.game9.biz.util.GameUtil;
import cn.brivovia.game9.biz.util.NavigationUtil;
import cn.brivovia.game9.biz.util.PopupManager;
import cn.brivovia.game9.lib.util.IoUtils;
import cn.brivovia.game9.model.data.ServiceLocator;
import cn.brivovia.game9.model.db.DownloadRecordDao;
import cn.brivovia.game9.model.parcel.game.base.Game;
import cn.brivovia.game9.model.pojo.DownloadEventData;
import cn.brivovia.game9.model.pojo.DownloadRecord;
import cn.brivovia.game9.model.pojo.InstalledGameInfo;
import cn.brivovia.game9.model.pojo.StatItem;
import cn.brivovia.game9.module.download.DownloadManager2;
import cn.brivovia.game9.module.message.EventType;
import cn.brivovia.game9.module.message.Message2;
import cn.brivovia.game9.module.log.Logger;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 专题下载页
 *
 * 页面设置下载对象后，根据游戏类型显示下载按钮并刷新按钮状态
 */
public class SpecialDownloadPage extends BrowserTabFragment
                                 implements View.OnClickListener, View.OnTouchListener, GameMenuListener, DownloadListener {

    /**
     * Header title; onMessage fills it from WEBVIEW_EVENT_SET_TITLE, and tapping it scrolls the
     * page to the top when possible.
     */
    private TextView title;
    /**
     * The native Button only receives clicks and touches; refreshDownloadButton clears its own
     * text, so the visible label lives in downloadProgress.
     */
    private Button downloadButton;
    /**
     * Holds the download controls; shown only after a download object with base game info is
     * parsed, hidden otherwise.
     */
    private ViewGroup toolbar;
    /**
     * Main bar that draws the label, icon and percentage. onClick reads its text back to decide
     * what a tap means, so the labels it is given and the labels onClick compares against must
     * stay in step.
     */
    private TextProcessBar downloadProgress;
    /**
     * Second bar, made visible instead of downloadProgress when gameType is 0; downloadState 1
     * also pushes the byte percentage into it.
     */
    private TextProcessBar extractProgress;
    /**
     * Only read in the gameType 2 click path, where containing game_article selects which stat
     * line is sent.
     */
    private String pageUrl;
    /**
     * From game.getGameType(): 1 gets the full download/install state machine, 0 disables the
     * button, and any other value, 2 included, gets a plain enabled button whose tap opens the
     * game's svrUrl when the value is 2.
     */
    private int gameType;
    /**
     * Cached answer for isFavorited; set from FavoriteChecker when favorite info arrives and
     * flipped by onRefresh and onDismiss.
     */
    private boolean favorited;
    private View navBar;
    /**
     * Passed to PopupManager for the header's more button; its listener and downloadListener stay
     * unset until favorite or share info reaches onMessage.
     */
    private MenuConfig moreMenu;
    /**
     * Last DOWNLOAD_EVENT_RETRY payload. It is consulted only when errorState is 300, the value
     * that same event writes.
     */
    private Bundle retryBundle;
    /**
     * Download record DAO taken from ServiceLocator in onCreateView; used for lookups in
     * loadDownloadRecord and before an install.
     */
    private DownloadRecordDao downloadManager;
    private Game game;
    /**
     * Raw download object kept after parsing, so stat calls can fall back to the stat info carried
     * inside it.
     */
    private JSONObject gameJson;
    /**
     * Source page used as a stat tag; filled lazily from prefs on the first click that finds it
     * null or empty.
     */
    private String fromPage;
    /**
     * Working record for the shown game. It is either loaded from the DAO (merged with the data
     * package record) or synthesized from the JSON, and every matching event mutates it in place.
     */
    private DownloadRecord downloadRecord;
    /**
     * When false, refreshDownloadButton asks DownloadStateHelper for the package state instead of
     * reading this record's download and error states.
     */
    private boolean hasDownloadRecord = false;//本地下载记录
    /**
     * Percentage from PACKAGE_EXTRACTING_DATA_PACKAGE; shown instead of the byte ratio while
     * downloadState is 6.
     */
    private double progressPercent = 0.f;
    /**
     * True when gbase.gifting is positive; selects the gift variant of the default label when
     * nothing is downloaded yet.
     */
    private boolean hasGift;
    /**
     * Page-supplied share parameters used by both the share button and onDownload.
     */
    private ShareParameter shareInfo;
    /**
     * Page-supplied favorite target; its url is checked by FavoriteChecker and it is toggled by
     * onRefresh and onDismiss.
     */
    private StatItem favoriteInfo;
    /**
     * The notification flags, id and alarm type below are read from prefs once, when the view is
     * first created, and steer which stat a click sends.
     */
    private Boolean fromNotificationDetail = false;
    private Boolean fromNotificationSpecial = false;
    private int notificationId = 0;
    /**
     * -1 means no alarm type; every stat branch tests against -1 before using
     * InterestedGameManager.
     */
    private int alarmType = -1;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The view is built only once and kept in rootView, so a recreated view reuses the same
        // WebView, listeners and loaded URL instead of loading again.
        if (rootView == null) {
            Logger.debug("");
            rootView = inflater.inflate(R.layout.main_special_download_page, container, false);
            downloadManager = (DownloadRecordDao) ServiceLocator.get(DownloadRecordDao.class);
            browserTab = (BrowserTab) findView(R.id.webview);
            browserTab.setWebViewClient(new MainBrowserViewClient());

            navBar = findView(R.id.nav_bar);
            findView(R.id.btnHeaderBarBack).setOnClickListener(this);

            findView(R.id.btnMore).setOnClickListener(this);

            moreMenu = new MenuConfig();

            title = (TextView) findView(R.id.tvHeaderBarTitle);
            title.setOnClickListener(this);
            toolbar = (ViewGroup) findView(R.id.toolbar);

            downloadButton = (Button) findView(R.id.btnSpecialDownload);
            downloadButton.setOnClickListener(this);
            downloadProgress = (TextProcessBar) findView(R.id.pbDownloadProgress);
            extractProgress = (TextProcessBar) findView(R.id.pbDownloadProgress3);
            downloadButton.setOnTouchListener(this);
            
            // Preference keys are read exactly as spelled; a change here must match the code that
            // writes them.
            fromNotificationDetail = app.getPrefs().getBoolean("pref_key_from_notifictions_detail", false);
            fromNotificationSpecial = app.getPrefs().getBoolean("pref_key_from_notifictions_special", false);
            notificationId = app.getPrefs().getInt("pref_key_from_notifictions_id", 0);
            alarmType = app.getPrefs().getInt("pref_key_from_notifictions_alarm_type_detail", -1);

            Logger.debug("");
            // Loads the page only when a url argument was passed; without one the tab stays blank
            // and no download object will arrive.
            String url = getArguments().getString("url");
            if (url != null) {
                browserTab.loadResolvedUrl(url);
            }
        }

        // The inflated rootView is handed back through the base class rather than returned
        // directly.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void registerEvents() {
        // Each type added here has a matching removal in unregisterEvents and a case in onMessage;
        // types without a case fall through to super.onMessage.
        super.registerEvents();
        eventCenter.addListener(EventType.WEBVIEW_EVENT_SET_TITLE, this);
        eventCenter.addListener(EventType.WEBVIEW_EVENT_SET_DOWNLOAD_OBJECT, this);
        eventCenter.addListener(EventType.WEBVIEW_EVENT_SHOW_SLIDE_SHOW, this);//显示幻灯片

        eventCenter.addListener(EventType.DOWNLOAD_EVENT_NEW_DOWNLOAD_TASK, this);
        eventCenter.addListener(EventType.DOWNLOAD_EVENT_PREPARE, this);
        eventCenter.addListener(EventType.DOWNLOAD_EVENT_RECEIVE_FILE_LENGTH, this);
        eventCenter.addListener(EventType.DOWNLOAD_EVENT_PAUSE, this);
        eventCenter.addListener(EventType.DOWNLOAD_EVENT_RESUME, this);
        eventCenter.addListener(EventType.DOWNLOAD_EVENT_CANCEL, this);//删除下载任务后
        eventCenter.addListener(EventType.DELETE_DOWNLOAD_RECORD_COMPLETE, this);
        eventCenter.addListener(EventType.DOWNLOAD_EVENT_PROGRESS_UPDATE, this);//下载进度更新
        eventCenter.addListener(EventType.DOWNLOAD_EVENT_COMPLETE, this);
        eventCenter.addListener(EventType.DOWNLOAD_EVENT_ERROR, this);
        eventCenter.addListener(EventType.DOWNLOAD_EVENT_RETRY, this);
        eventCenter.addListener(EventType.DOWNLOAD_EVENT_PENDING, this);
        eventCenter.addListener(EventType.DOWNLOAD_EVENT_QUEUE, this);
        eventCenter.addListener(EventType.DOWNLOAD_EVENT_STOP, this);
        eventCenter.addListener(EventType.PACKAGE_EXTRACTING_DATA_PACKAGE, this);
        eventCenter.addListener(EventType.PACKAGE_INSTALLED, this);
        eventCenter.addListener(EventType.PACKAGE_START_SILENT_INSTALL, this);
        eventCenter.addListener(EventType.PACKAGE_START_EXTRACTING_DATA_PACKAGE, this);
        eventCenter.addListener(EventType.PACKAGE_CLEAR_INSTALLING_OR_EXTRACTING_STATE, this);
        eventCenter.addListener(EventType.WEBVIEW_EVENT_SET_SHARE_INFO, this);
        eventCenter.addListener(EventType.WEBVIEW_EVENT_SET_FAVORITE_INFO, this);
    }

    @Override
    protected void unregisterEvents() {
        // Must stay the mirror of registerEvents, or this fragment keeps receiving events after
        // its views are released.
        super.unregisterEvents();
        eventCenter.removeListener(EventType.WEBVIEW_EVENT_SET_TITLE, this);
        eventCenter.removeListener(EventType.WEBVIEW_EVENT_SET_DOWNLOAD_OBJECT, this);
        eventCenter.removeListener(EventType.WEBVIEW_EVENT_SHOW_SLIDE_SHOW, this);//显示幻灯片

        eventCenter.removeListener(EventType.DOWNLOAD_EVENT_NEW_DOWNLOAD_TASK, this);
        eventCenter.removeListener(EventType.DOWNLOAD_EVENT_PREPARE, this);
        eventCenter.removeListener(EventType.DOWNLOAD_EVENT_RECEIVE_FILE_LENGTH, this);
        eventCenter.removeListener(EventType.DOWNLOAD_EVENT_PAUSE, this);
        eventCenter.removeListener(EventType.DOWNLOAD_EVENT_RESUME, this);
        eventCenter.removeListener(EventType.DOWNLOAD_EVENT_CANCEL, this);
        eventCenter.removeListener(EventType.DELETE_DOWNLOAD_RECORD_COMPLETE, this);
        eventCenter.removeListener(EventType.DOWNLOAD_EVENT_PROGRESS_UPDATE, this);//下载进度更新
        eventCenter.removeListener(EventType.DOWNLOAD_EVENT_COMPLETE, this);
        eventCenter.removeListener(EventType.DOWNLOAD_EVENT_ERROR, this);
        eventCenter.removeListener(EventType.DOWNLOAD_EVENT_RETRY, this);
        eventCenter.removeListener(EventType.DOWNLOAD_EVENT_PENDING, this);
        eventCenter.removeListener(EventType.DOWNLOAD_EVENT_QUEUE, this);
        eventCenter.removeListener(EventType.DOWNLOAD_EVENT_STOP, this);
        eventCenter.removeListener(EventType.PACKAGE_EXTRACTING_DATA_PACKAGE, this);
        eventCenter.removeListener(EventType.PACKAGE_INSTALLED, this);
        eventCenter.removeListener(EventType.PACKAGE_START_SILENT_INSTALL, this);
        eventCenter.removeListener(EventType.PACKAGE_START_EXTRACTING_DATA_PACKAGE, this);
        eventCenter.removeListener(EventType.PACKAGE_CLEAR_INSTALLING_OR_EXTRACTING_STATE, this);
        eventCenter.removeListener(EventType.WEBVIEW_EVENT_SET_SHARE_INFO, this);
        eventCenter.removeListener(EventType.WEBVIEW_EVENT_SET_FAVORITE_INFO, this);
    }

    @Override
    public void onDestroyView() {
        // Cleanup runs after the base class: both bars release their resources, listeners are
        // removed, then the WebView is torn down.
        super.onDestroyView();

        Logger.debug("");
        downloadProgress.release();
        extractProgress.release();
        unregisterEvents();
        // The isDestroyed check keeps destroy from running twice on the same tab.
        if (browserTab != null && !browserTab.isDestroyed()) {
            // remove from parent before destroy
            ViewGroup parent = (ViewGroup) browserTab.getParent();
            if (parent != null) {
                parent.removeView(browserTab);
            }
            Logger.debug("");
            browserTab.destroy();
        }

    }

    /**
     * 处理专题页点击事件
     *
     * <li>Header区域左右按钮</li>
     * <li>下载按钮，启动下载或者打开，如果是下载游戏，需要传递对应的参数</li>
     */
    @Override
    public void onClick(View v) {
    	// fromPage is fetched from prefs only while it is null or empty, so the first click fixes
    	// it for later clicks.
    	if (fromPage == null || "".equals(fromPage))
    	{
    		fromPage = app.getPrefs().getString("open_game_detail_page_from_which_page", "");
    	}
        // Back and more are wired in onCreateView; the search and share cases only act if their
        // views are given this listener.
        switch (v.getId()) {
            case R.id.btnHeaderBarBack:
                goBack();
                break;
            case R.id.tvHeaderBarTitle:
                // Scrolling to the top only happens when the page reports it can scroll up.
                if (canScrollToTop()) {
                    scrollToTop();//置顶
                }
                break;
            case R.id.btnSearch:
                NavigationUtil.openSearchPage();
                StatManager.getInstance().addStat("");
                break;
            case R.id.btnMore:
                PopupManager.getInstance().showMenu(getActivity(), navBar, moreMenu);
                break;

            case R.id.btnShare:
                // The stat is sent before the share sheet opens, using the same shareInfo object.
                StatHelper.sendStatFromTask(shareInfo);
                ShareUtils.shareByPlatform(getActivity(), shareInfo);
                break;
            case R.id.btnSpecialDownload:
                // Any exception in the download path, for example from a record that was never
                // set, is logged and dropped so a tap cannot crash the page.
                try {
                    if (gameType == 1) {//如果类型为game

                        // The branch is chosen from the text refreshDownloadButton last drew, not
                        // from downloadRecord, so the comparisons below must use exactly the
                        // labels that method sets.
                        String buttonText = downloadProgress.getText();

                        if("".equals(buttonText)) {
                            DownloadManager2.pauseDownload(downloadRecord.gameId, downloadRecord.pkgName, true);
                        } else if("".equals(buttonText)) {
                            DownloadManager2.resumeDownload(downloadRecord.gameId, downloadRecord.pkgName);
                        }
                        //***启动下载或者更新游戏***//
                        else if(isDefaultButtonText(buttonText)
                                || "".equals(buttonText))
                        {
                            // Stat fields for the start or upgrade action; which path runs decides
                            // actionId and how tag is chosen.
                            String actionId;
                            String tag;
                            String gameId;
                            String label;
                            // A default label means a first download; the other accepted label
                            // takes the upgrade path, which always tags with fromPage.
                            if (isDefaultButtonText(buttonText))
                            {
                            	actionId = "btn_down";
                            	tag = "";
                            	gameId = String.valueOf(downloadRecord.gameId);
                            	label = "";
                            	//从通知栏点击打开H5，需要单独进行上报
                            	if (fromNotificationDetail)
                            	{
                            		// Notification launches win over alarm type, and alarm type
                            		// wins over fromPage; the notification id goes in as the
                            		// label.
                            		tag = fromPage;
                            		label = String.valueOf(notificationId);
                            	}
                            	else if ( -1 != alarmType)
                            	{
                            		tag = InterestedGameManager.getInstance().getStatTag(alarmType);
                            	}
                            	else if (fromPage != null && !"".equals(fromPage))
                            	{
                            		tag = fromPage;
                            	}
                            }
                            else
                            {
                            	actionId = "btn_upgrade";
                            	tag = fromPage;
                            	gameId = String.valueOf(downloadRecord.gameId);
                            	label = "";
                            }
                            // The stat object is attached to the GameEntry before the download
                            // starts, so it travels with the task.
                            Object statObj = buildStatObject(actionId, tag, gameId, label);
                            startDownloadTask(game, statObj);
                        }
                        //***打开游戏***//
                        else if("".equals(buttonText))
                        {
                        	// Opening launches the installed package by name; the current time,
                        	// formatted with the given pattern, is appended to the fromPage stat
                        	// or passed to the JSON stat.
                        	NavigationUtil.launchApp(app, downloadRecord.pkgName);
                        	Calendar cal = Calendar.getInstance();
                    		SimpleDateFormat formatter = new SimpleDateFormat("");
                    		String date = formatter.format(cal.getTime());
                        	//兴趣游戏上报
                        	if (-1 != alarmType)
                            {
                                InterestedGameManager.getInstance().reportOpenClick(alarmType, downloadRecord.gameId);
                            }
                            //跳动新页面上报
                            else if (!TextUtils.isEmpty(fromPage))
                            {
                            	StatManager.getInstance().addStat("btn_open`" + fromPage + "`" + downloadRecord.gameId + "`" + date);
                            }
                            else
                            {
                            	StatHelper.sendJsonStat(gameJson, "btn_open", null, null, date);
                            }
                        }
                        //***安装游戏***//
                        else if("".equals(buttonText))
                        {
                        	// The record is queried fresh from the DAO instead of using
                        	// downloadRecord, which may carry bytes merged from the data package;
                        	// when nothing is stored, no install message is sent and no stat is
                        	// recorded.
                        	DownloadRecord record =
                                    downloadManager.queryRecord(downloadRecord.gameId, downloadRecord.pkgName);
                            if (record != null)
                            {
                                // 后台进行安装
                                app.getIpcMessenger().sendMessage(20007, record);
                                // Install stats follow the same priority as opening: alarm type,
                                // then fromPage, then gameJson.
                                if (-1 != alarmType)
    	                        {
    	                        	InterestedGameManager.getInstance().reportInstallClick(alarmType, downloadRecord.gameId);
    	                        }
    	                        else if (fromPage != null && !"".equals(fromPage))
    	                        {
    	                        	StatManager.getInstance().addStat("btn_install`" + fromPage + "`" + downloadRecord.gameId + "`");
    	                        }
    	                        else
                                {
    	                        	StatHelper.sendJsonStat(gameJson, "btn_install", null, null, null);
                                }
                            }
                        }
                    } else if (gameType == 2) {//如果游戏类型为网络游戏
                        // Online games are not downloaded; tapping opens the server URL in a
                        // browser and only reports a stat.
                        if (game != null && game.gbase != null) {
                        	final int id = game.gbase.id;
							GameUtil.openInBrowser(game.gbase.svrUrl);
							
							// A page URL containing game_article forces the fromPage stat line,
							// even when an alarm type is set.
							if (pageUrl != null && pageUrl.contains("game_article"))
							{
								StatManager.getInstance().addStat("btn_entergame`" + fromPage + "`" + id + "`");
							}
                            //兴趣游戏上报
                            else if (-1 != alarmType)
                            {
                            	InterestedGameManager.getInstance().reportEnterGameClick(alarmType, id);
                            }
	                        //跳动新页面上报
	                        else if (fromPage != null && !"".equals(fromPage))
	                        {
	                        	StatManager.getInstance().addStat("btn_entergame`" + fromPage + "`" + id + "`");
	                        }
	                        else
	                        {
	                        	StatHelper.sendJsonStat(gameJson, "btn_entergame", null, null, null);
	                        }
                        }
                    }
                } catch (Exception e) {
                    Logger.debug(e);
                }
            default:
            break;
        }
    }

    /**
     * Maps the current gameType and downloadRecord to a label, an icon and a progress value on the
     * two bars. For gameType 1 with no record it uses the package state; with a record, a non-100
     * errorState picks an error label, otherwise downloadState does. Labels in the last block
     * reset the bar to a full 100 with no number.
     */
    private void refreshDownloadButton() {
        String buttonText = "";
        int buttonIcon = 0;
        if (gameType == 1) {
            // Enabled first for every gameType 1 path; only package state 200 disables it again
            // below.
            downloadButton.setEnabled(true);
            //判断是否有下载记录
            if (!hasDownloadRecord) {
                //本地下载记录为空，校验应用的安装状态等
                String appState = DownloadStateHelper.getPackageState(app, downloadRecord.gameId, downloadRecord.pkgName, downloadRecord.versionCode);
                // appState is a status code string. Each recognised code sets the label and icon,
                // and an unrecognised code leaves both at their initial values.
                if ("0".equals(appState)) {
                    // hasGift swaps in the gift variant, which isDefaultButtonText also accepts,
                    // so the click still starts a download.
                    buttonText = hasGift ? "\u4e0b\u8f7d\u6e38\u620f\u9886\u793c\u5305" : "";
                    buttonIcon = R.drawable.game_detail_btn_icon_download;
                } else if ("301".equals(appState)) {
                    buttonText = "";
                    buttonIcon = R.drawable.game_detail_btn_icon_download;
                } else if ("300".equals(appState)) {
                    buttonText = "";
                    buttonIcon = R.drawable.game_detail_btn_icon_open;
                } else if ("200".equals(appState)) {
                    downloadButton.setEnabled(false);
                    buttonText = "";
                    buttonIcon = 0;

                } else if ("301".equals(appState)) {
                    buttonText = "";
                    downloadButton.setEnabled(true);
                }

            } else {
                // errorState 100 is the value the progress, extraction and install events write,
                // so it counts as no error and the download state decides the label.
                if (downloadRecord.errorState != 100) {
                    //有错误状态的页面显示
                    switch (downloadRecord.errorState) {
                        case 200:
                            buttonText = "";
                            buttonIcon = R.drawable.game_detail_btn_icon_start;
                            break;
                        case 401:
                            buttonText = "";
                            buttonIcon = R.drawable.game_detail_btn_icon_install;
                            break;
                        // 300 is written by DOWNLOAD_EVENT_RETRY. While a retry bundle is held,
                        // the pause icon replaces the start icon.
                        case 300:
                            buttonText = "";
                            buttonIcon = R.drawable.game_detail_btn_icon_start;
                            if (retryBundle != null) {
                                int retryCount = retryBundle.getInt("retryCount");
                                int seconds = retryBundle.getInt("seconds");
                                buttonText = "";
                                buttonIcon = R.drawable.game_detail_btn_icon_pause;
                            }
                            break;
                        default:
                            buttonText = "";
                            buttonIcon = R.drawable.game_detail_btn_icon_start;
                            break;
                    }
                } else {
                    // Literal states written in onMessage: 0 on prepare and resume, 1 on file
                    // length and progress, 2 on pause, 3 on complete, installed or cleared install
                    // state, 5 on silent install, 6 on extraction, 7 on queue, 8 on pending. Other
                    // values, such as 4 and 9, arrive only through states copied from event
                    // records or loaded from the DAO.
                    switch (downloadRecord.downloadState) {
                        case 0:
                            buttonText = "";
                            buttonIcon = R.drawable.game_detail_btn_icon_pause;
                            break;
                        case 1:
                            buttonText = "";
                            buttonIcon = R.drawable.game_detail_btn_icon_pause;
                            // While downloading, the byte percentage is also fed to
                            // extractProgress, the bar that is hidden in this state.
                            extractProgress.setProgress(IoUtils.calculatePercent(downloadRecord.downloadedBytes, downloadRecord.fileLength));
                            break;
                        case 2:
                            buttonText = "";
                            buttonIcon = R.drawable.game_detail_btn_icon_start;
                            break;
                        case 3:
                            buttonText = "";
                            buttonIcon = R.drawable.game_detail_btn_icon_install;
                            break;
                        case 4:
                            buttonText = "";
                            buttonIcon = R.drawable.game_detail_btn_icon_start;
                            break;
                        case 5:
                            buttonText = "";
                            buttonIcon = R.drawable.game_detail_btn_icon_install;
                            break;
                        case 6:
                            buttonText = "";
                            buttonIcon = R.drawable.game_detail_btn_icon_pause;
                            break;
                        case 7:
                            buttonText = "";
                            buttonIcon = R.drawable.game_detail_btn_icon_start;
                            break;
                        case 8:
                            buttonText = "";
                            buttonIcon = R.drawable.game_detail_btn_icon_pause;
                            break;
                        case 9:
                            buttonText = "";
                            buttonIcon = R.drawable.game_detail_btn_icon_start;
                            break;
                        default:
                            buttonText = "";
                            buttonIcon = R.drawable.game_detail_btn_icon_open;
                            break;
                    }
                }
                // During extraction the percentage comes from progressPercent, the value
                // extraction events supply, not from the byte counts.
                if (downloadRecord.downloadState == 6) {
                    downloadProgress.updateText(progressPercent, buttonText);
                } else {
                    // A zero fileLength means the size is not known yet, so the label is shown
                    // without a number instead of dividing by zero.
                    if (downloadRecord.fileLength != 0) {
                        // This local value is computed from downloadedBytes over fileLength and
                        // leaves the progressPercent field untouched.
                        double progressPercent = IoUtils.calculatePercent(downloadRecord.downloadedBytes, downloadRecord.fileLength);
                        downloadProgress.updateText(progressPercent, buttonText);
                    } else {
                        downloadProgress.updateText(null, buttonText);
                    }

                }
            }
        } else if (gameType == 0) {
            // Type 0 shows a disabled extractProgress with bitmap -1 in place of the download bar.
            buttonText = "";
            downloadButton.setEnabled(false);
            extractProgress.updateText(null, "");
            extractProgress.setBitmap(-1);
            extractProgress.setVisibility(View.VISIBLE);
            downloadProgress.setVisibility(View.GONE);
            buttonIcon = 0;
        } else {
            // Any other type, including online games, gets an enabled plain button with bitmap 0
            // on the download bar.
            buttonText = "";
            downloadButton.setEnabled(true);
            downloadProgress.setVisibility(View.VISIBLE);
            extractProgress.setVisibility(View.GONE);
            //还原为下载按钮状态
            downloadProgress.setBitmap(0);
            downloadButton.setText("");
        }

        // Runs for every non-zero type after the branches above, so the icon chosen there
        // overrides the bitmap 0 reset done for other types.
        if (gameType != 0) {
            downloadProgress.setBitmap(buttonIcon);
            downloadButton.setText("");

            // Each listed label fills the bar to 100, shows it without a number and hides
            // extractProgress; the last one also clears the icon with -1.
            if (isDefaultButtonText(buttonText)) {
                downloadProgress.setProgress(100);
                downloadProgress.updateText(null, buttonText);
                downloadProgress.setVisibility(View.VISIBLE);
                extractProgress.setVisibility(View.GONE);
            } else if ("".equals(buttonText)) {
                downloadProgress.setProgress(100);
                downloadProgress.updateText(null, buttonText);
                downloadProgress.setVisibility(View.VISIBLE);
                extractProgress.setVisibility(View.GONE);
            } else if ("".equals(buttonText)) {
                downloadProgress.setProgress(100);
                downloadProgress.updateText(null, buttonText);
                downloadProgress.setVisibility(View.VISIBLE);
                extractProgress.setVisibility(View.GONE);
            } else if ("".equals(buttonText)) {
                downloadProgress.setProgress(100);
                downloadProgress.updateText(null, buttonText);
                downloadProgress.setVisibility(View.VISIBLE);
                extractProgress.setVisibility(View.GONE);
            } else if ("".equals(buttonText)) {
                downloadProgress.setProgress(100);
                downloadProgress.updateText(null, buttonText);
                downloadProgress.setVisibility(View.VISIBLE);
                extractProgress.setVisibility(View.GONE);
            } else if ("".equals(buttonText)) {
                downloadProgress.setProgress(100);
                downloadProgress.updateText(null, buttonText);
                downloadProgress.setBitmap(-1);
                downloadProgress.setVisibility(View.VISIBLE);
                extractProgress.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The event is forwarded so the bar can react to it; returning false lets the Button keep
        // handling the touch, so onClick still fires.
        downloadProgress.onTouch(event);
        return false;
    }

    @Override
    public void onMessage(Message2 msg) {
        switch (msg.type) {
            case WEBVIEW_EVENT_SET_TITLE:
                // The extra field carries the originating tab; messages from other tabs are
                // ignored.
                if (msg.extra == browserTab) {
                    title.setText((String)msg.payload);
                }
                break;
            case WEBVIEW_EVENT_SET_DOWNLOAD_OBJECT:
                if (msg.extra == browserTab) {
                    parseDownloadObject(msg);
                    Logger.info(""+msg.payload.toString());
                }
                break;
            case DOWNLOAD_EVENT_NEW_DOWNLOAD_TASK: {
                DownloadRecord record = (DownloadRecord) msg.payload;
                // Only type 0 tasks for this game count. The record is reloaded from the DAO so it
                // includes any data package bytes, then the event's live download and error states
                // are laid over it.
                if (isSameRecord(record) && record.type == 0) {
                    hasDownloadRecord = true;
                    downloadRecord = loadDownloadRecord(record.gameId, record.pkgName);
                    if (downloadRecord != null) {
                        downloadRecord.downloadState = record.downloadState;
                        downloadRecord.errorState = record.errorState;
                        refreshDownloadButton();
                    }
                }
                break;
            }
            case DOWNLOAD_EVENT_COMPLETE: {
                DownloadRecord record = (DownloadRecord) msg.payload;
                if (isSameRecord(record)) {
                    // Completion forces state 3 whatever the event record says, and copies the
                    // final byte counts for the progress text.
                    downloadRecord.downloadState = 3;
                    downloadRecord.errorState = record.errorState;
                    downloadRecord.downloadedBytes = record.downloadedBytes;
                    downloadRecord.fileLength = record.fileLength;
                    refreshDownloadButton();
                }
                break;
            }

            case DOWNLOAD_EVENT_ERROR: {
                DownloadRecord record = (DownloadRecord) msg.payload;
                if (isSameRecord(record)) {
                    downloadRecord.downloadState = record.downloadState;
                    downloadRecord.errorState = record.errorState;
                    refreshDownloadButton();
                }
                break;
            }

            case PACKAGE_INSTALLED: {
                Bundle bundle = (Bundle) msg.payload;
                InstalledGameInfo gameInfo = (InstalledGameInfo) bundle.getParcelable("installed_game_info");
                // Matched by gameId and then package name, and only for gameType 1; clearing
                // hasDownloadRecord makes the redraw use the package state instead of the finished
                // download.
                if (downloadRecord != null && downloadRecord.gameId == gameInfo.gameId
                        && gameType == 1) {
                    if (gameInfo.packageName.equals(downloadRecord.pkgName)) {
                        hasDownloadRecord = false;
                        downloadRecord.downloadState = 3;
                        downloadRecord.errorState = 100;
                        downloadButton.setEnabled(true);
                        refreshDownloadButton();
                    }
                }
                break;
            }

            case PACKAGE_START_EXTRACTING_DATA_PACKAGE: {
                DownloadRecord record = (DownloadRecord) msg.payload;
                if (isSameRecord(record)) {
                    // Extraction start clears errorState to 100 so the redraw takes the download
                    // state branch and shows state 6.
                    downloadRecord.downloadState = 6;
                    downloadRecord.errorState = 100;
                    downloadButton.setEnabled(false);
                    refreshDownloadButton();
                }
                break;
            }

            case PACKAGE_START_SILENT_INSTALL: {
                DownloadRecord record = (DownloadRecord) msg.payload;
                if (isSameRecord(record)) {
                    downloadRecord.downloadState = 5;
                    downloadRecord.errorState = record.errorState;
                    refreshDownloadButton();
                    // Disabling after the redraw matters: refreshDownloadButton re-enables the
                    // button for gameType 1, so the opposite order would leave it clickable during
                    // a silent install.
                    downloadButton.setEnabled(false);
                }
                break;
            }

            case PACKAGE_CLEAR_INSTALLING_OR_EXTRACTING_STATE: {
                DownloadRecord record = (DownloadRecord) msg.payload;
                if (isSameRecord(record)) {
                    // Clearing an install or extraction returns to state 3 and re-enables the
                    // button after the redraw.
                    downloadRecord.downloadState = 3;
                    downloadRecord.errorState = record.errorState;
                    refreshDownloadButton();
                    downloadButton.setEnabled(true);
                }
                break;
            }

            case DOWNLOAD_EVENT_PREPARE: {
                DownloadRecord record = (DownloadRecord) msg.payload;
                if (isSameRecord(record)) {
                    downloadRecord.downloadState = 0;
                    downloadRecord.errorState = record.errorState;
                    refreshDownloadButton();
                }
                break;
            }

            case DOWNLOAD_EVENT_RECEIVE_FILE_LENGTH: {
                // File length and progress events wrap the record in DownloadEventData, so
                // matching uses its downloadRecord field.
                DownloadEventData record = (DownloadEventData) msg.payload;
                if (isSameRecord(record.downloadRecord)) {
                    downloadRecord.downloadState = 1;
                    refreshDownloadButton();
                }
                break;
            }
            case DOWNLOAD_EVENT_PAUSE: {
                DownloadRecord record = (DownloadRecord) msg.payload;
                if (isSameRecord(record)) {
                    downloadRecord.downloadState = 2;
                    refreshDownloadButton();
                }
                break;
            }

            case DOWNLOAD_EVENT_RESUME: {
                DownloadEventData record = (DownloadEventData) msg.payload;
                if (isSameRecord(record.downloadRecord)) {
                    downloadRecord.downloadState = 0;
                    refreshDownloadButton();
                }
                break;
            }
            case DOWNLOAD_EVENT_CANCEL: {
                // Cancel only redraws with the current state; the record itself is reset when
                // DELETE_DOWNLOAD_RECORD_COMPLETE arrives.
                DownloadRecord record = (DownloadRecord) msg.payload;
                if (isSameRecord(record)) {
                    refreshDownloadButton();
                }
                break;
            }
            case DELETE_DOWNLOAD_RECORD_COMPLETE: {
                if (!isSameRecord((DownloadRecord) msg.payload)) {
                    break;
                }
                // A fresh record keeps the identity and install fields, versionCode, ids, name and
                // URL, but drops states and byte counts, so a later tap can start a new download.
                DownloadRecord record = new DownloadRecord();
                record.versionCode = downloadRecord.versionCode;
                record.gameId = downloadRecord.gameId;
                record.pkgName = downloadRecord.pkgName;
                record.appName = downloadRecord.appName;
                record.appUrl = downloadRecord.appUrl;
                downloadRecord = record;
                hasDownloadRecord = false;
                refreshDownloadButton();
                break;
            }
            case DOWNLOAD_EVENT_PROGRESS_UPDATE: {
                DownloadEventData record = (DownloadEventData) msg.payload;
                if (isSameRecord(record.downloadRecord)) {
                    // Each progress tick also resets errorState to 100, clearing any earlier error
                    // label.
                    downloadRecord.downloadState = 1;
                    downloadRecord.errorState = 100;
                    downloadRecord.downloadedBytes = record.downloadedBytes;
                    downloadRecord.fileLength = record.fileLength;
                    refreshDownloadButton();
                }

                break;
            }
            case PACKAGE_EXTRACTING_DATA_PACKAGE: {
                Bundle bundle = (Bundle) msg.payload;
                if (bundle != null) {
                    DownloadRecord record = (DownloadRecord) bundle.getParcelable("download_record");
                    int progress = bundle.getInt("progress");
                    if (isSameRecord(record)) {
                        // The whole working record is replaced by the bundle's copy, so fields set
                        // by earlier events are lost; the percentage is kept separately for state
                        // 6.
                        downloadRecord = record;
                        downloadRecord.downloadState = 6;
                        progressPercent = progress;
                        refreshDownloadButton();
                    }
                }
                break;
            }

            case DOWNLOAD_EVENT_RETRY: {
                Bundle bundle = (Bundle) msg.payload;
                int gameId =  bundle.getInt("gameId");
                String pkgName = bundle.getString("pkgName");
                // Retry events are matched by gameId only, and the bundle is kept for
                // refreshDownloadButton's state 300 case.
                if (downloadRecord != null && downloadRecord.gameId == gameId) {
                    retryBundle = bundle;
                    downloadRecord.errorState = 300;
                    refreshDownloadButton();
                }
                break;
            }
            case DOWNLOAD_EVENT_PENDING: {
                DownloadRecord record = (DownloadRecord) msg.payload;
                if (isSameRecord(record)) {
                    downloadRecord.downloadState = 8;
                    downloadRecord.errorState = record.errorState;
                    refreshDownloadButton();
                }
                break;
            }
            case DOWNLOAD_EVENT_QUEUE: {
                DownloadRecord record = (DownloadRecord) msg.payload;
                if (isSameRecord(record)) {
                    downloadRecord.downloadState = 7;
                    downloadRecord.errorState = record.errorState;
                    refreshDownloadButton();
                }
                break;
            }
            case DOWNLOAD_EVENT_STOP: {
                DownloadRecord record = (DownloadRecord) msg.payload;
                if (isSameRecord(record)) {
                    // A stop copies both states straight from the event instead of forcing a
                    // literal state.
                    downloadRecord.downloadState = record.downloadState;
                    downloadRecord.errorState = record.errorState;
                    refreshDownloadButton();
                }
                break;
            }
            case WEBVIEW_EVENT_SET_SHARE_INFO:
            	if (msg.extra == browserTab) {
	                try {
	                    shareInfo = (ShareParameter)msg.payload;
	                    // Registering this as downloadListener makes the menu's download entry
	                    // call onDownload, which shares.
	                    moreMenu.downloadListener = this;
	                } catch (Exception e) {
	                    Logger.info(e);
	                }
            	}
                break;
            case WEBVIEW_EVENT_SET_FAVORITE_INFO:
            	if (msg.extra == browserTab) {
	                try {
	                    // Casting the payload can fail; the exception is logged and favorite state
	                    // keeps its previous value.
	                    favoriteInfo = (StatItem)msg.payload;
	                    moreMenu.listener = this;
	                    favorited = FavoriteChecker.isFavorite(favoriteInfo.url);
	                } catch (Exception e) {
	                    Logger.info(e);
	                }
            	}
                break;

            default:
                super.onMessage(msg);
                break;
        }
    }

    /**
     * 构造统计对象
     */
    private Object buildStatObject(String actionId, String tag, String gameId, String label)
    {
    	// With a tag, an explicit stat object is built from the four fields; otherwise the stat
    	// info carried in gameJson is used as is.
    	return ("".equals(tag))
				?
				StatHelper.getStatInfo(gameJson)
				:
				StatHelper.buildStatObject(actionId, tag, gameId, label);
    }
    
    private boolean isSameRecord (DownloadRecord record1) {
        // Records match on gameId plus package name; a null on either side never matches, which
        // also blocks events arriving before any download object is parsed.
        return (record1 != null && downloadRecord != null)
                && (record1.gameId == downloadRecord.gameId && record1.pkgName.equals(downloadRecord.pkgName));
    }


    /**
     * 解析下载对象，包括生成下载记录及刷新按钮状态
     */
    private void parseDownloadObject(Message2 msg) {
        try {
            // The payload is a JSON string; a parse failure skips to the catch, which redraws the
            // button with whatever state was already held.
            gameJson = new JSONObject((String) msg.payload);
            game = Game.parseGameInfoJSONObject(gameJson);
            // Without base game info the toolbar is hidden and no record is built, so later
            // download events are ignored.
            if (game != null && game.gbase != null) {
                toolbar.setVisibility(View.VISIBLE);
                //判断游戏类型
                gameType = game.getGameType();
                hasGift = game.gbase.gifting > 0;

                int gameId = game.gbase.id;
                // A game without package info falls back to an empty package name for lookup and
                // matching.
                String pkgName = "";
                if (game.gpkg != null) {
                    pkgName = game.gpkg.packageName;
                }
                // A stored record wins and sets hasDownloadRecord; otherwise a record is built
                // from the JSON with URL and versionCode when package info exists, so the redraw
                // consults package state.
                DownloadRecord downloadRecord2 = loadDownloadRecord(gameId, pkgName);
                if (downloadRecord2 != null) {
                    downloadRecord = downloadRecord2;
                    hasDownloadRecord = true;
                } else {
                    downloadRecord = new DownloadRecord();
                    downloadRecord.gameId = gameId;
                    downloadRecord.pkgName = pkgName;
                    downloadRecord.appName = game.gbase.name;
                    if (game.gpkg != null) {
                        downloadRecord.appUrl = game.gpkg.downUrl;
                        downloadRecord.versionCode = game.gpkg.orgVersionCode;
                    }
                }
                refreshDownloadButton();
            } else {
                toolbar.setVisibility(View.GONE);
                Logger.warn("H5Page#SpecialDownloadPage setDownloadObject doesn't have gameInfo or baseInfo");
            }

        } catch (JSONException e) {
            refreshDownloadButton();
            Logger.debug(e);
        }
    }

    private void startDownloadTask(Game game, Object statObject) {
        // A null game does nothing; an entry that cannot be built or is empty shows a toast
        // instead of starting.
        if (game != null) {
            GameEntry entry = GameEntry.fromGame(game);
            if (entry != null && !entry.isEmpty()) {
                entry.setStatInfo(statObject);
                // The stat object set just above is carried by the entry when it is passed to
                // DownloadManager2.
                DownloadManager2.startDownload(entry, true, getActivity());
            } else {
                app.showAnimationsToast("\u542f\u52a8\u4e0b\u8f7d\u4efb\u52a1\u5931\u8d25.", null, 0, 0);
            }
        }
    }


    /**
     * 指定游戏的记录，两条记录都存在时合并下载进度
     */
    private DownloadRecord loadDownloadRecord(int gameId, String pkgName){
        // Combines the main record and its data package record. When both exist with known sizes,
        // bytes and lengths are summed: main 100 of 100 bytes plus package 20 of 50 gives 120 of
        // 150. A finished main record takes the package's state, so state 3 only shows once both
        // are done. Returns null when no main record exists, even if a package record does.
        DownloadRecord record1 = downloadManager.queryRecord(gameId, pkgName);
        DownloadRecord record2 = downloadManager.queryDataPackageRecord(gameId, pkgName);
        if (record1 != null && record2 != null
                && record1.fileLength > 0 && record2.fileLength > 0) {
            record1.downloadedBytes +=  record2.downloadedBytes;
            record1.fileLength += record2.fileLength;
            if (record1.downloadState == 3) {
                if (record2.downloadState != 3) {
                    record1.downloadState = record2.downloadState;
                }
            }
        }
        return record1;
    }

    private boolean isDefaultButtonText(String text) {
        // Both onClick and refreshDownloadButton rely on this: the plain download label or the
        // gift variant both mean start a first download.
        return "".equals(text) || "\u4e0b\u8f7d\u6e38\u620f\u9886\u793c\u5305".equals(text);
    }

    @Override
    public boolean isFavorited() {
        // GameMenuListener callback; the menu reads this cached flag rather than querying
        // FavoriteChecker again.
        return favorited;
    }

    @Override
    public void onRefresh() {
        // Adds the favorite through GameUtil and updates the cached flag; onDismiss below does the
        // reverse.
        GameUtil.toggleFavorite(favoriteInfo, true);
        favorited = true;
    }

    @Override
    public void onDismiss() {
        GameUtil.toggleFavorite(favoriteInfo, false);
        favorited = false;
    }

    @Override
    public void onDownload() {
        // Same path as the header share button: stat first, then the platform share sheet.
        StatHelper.sendStatFromTask(shareInfo);
        ShareUtils.shareByPlatform(getActivity(), shareInfo);
    }
}
