/*
 * Shows a game's detail screen: a header with the game's icon, name and score, a pager of web-view
 * tabs inside a sliding drawer, a follow button and a bottom download/open/install button.
 * onCreateView reads query parameters from the "url" argument, loads the first web tab at once,
 * records stats and sends the detail request. onRequestFinished then binds the game, builds the
 * remaining tabs from the game's status flags and prepares share data. Download and install events
 * arrive through onMessage, which updates the shared downloadRecord, isDownloading and isRetrying
 * fields; updateDownloadButton then redraws the button from them. gameDetail stays null until the
 * request succeeds, and the follow, download and share handlers read it.
 */
package cn.brivovia.game9.biz.webpage;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.brivovia.game9.R;
import cn.brivovia.game9.api.bridge.JsBridgeDispatcher;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.account.AccountComponent;
import cn.brivovia.game9.biz.account.login2.AuthPair;
import cn.brivovia.game9.biz.account.login2.LoginRequest;
import cn.brivovia.game9.biz.account.login.util.StringUtils;
import cn.brivovia.game9.biz.base.fragment.BaseFragment;
import cn.brivovia.game9.biz.base.ui.CustomViewPager;
import cn.brivovia.game9.biz.base.ui.MessageBox;
import cn.brivovia.game9.biz.base.ui.PopupToast;
import cn.brivovia.game9.biz.base.ui.TextProcessBar;
import cn.brivovia.game9.biz.base.ui.DownloadStartedDialog;
import cn.brivovia.game9.biz.base.ui.menudrawer.DrawerMoveStyle;
import cn.brivovia.game9.biz.base.ui.menudrawer.OnDrawerStateChangeListener;
import cn.brivovia.game9.biz.base.ui.menudrawer.SlidingDrawer;
import cn.brivovia.game9.biz.download.impl.InterestedGameManager;
import cn.brivovia.game9.biz.packagestate.DownloadStateHelper;
import cn.brivovia.game9.biz.popupmenu.DownloadListener;
import cn.brivovia.game9.biz.popupmenu.FollowMenuListener;
import cn.brivovia.game9.biz.popupmenu.MenuConfig;
import cn.brivovia.game9.biz.popupmenu.UpgradeChecker;
import cn.brivovia.game9.biz.pullup.PreciseMath;
import cn.brivovia.game9.biz.pullup.QuickDownloadManager;
import cn.brivovia.game9.biz.search.SearchPage;
import cn.brivovia.game9.biz.search.SearchResultPage;
import cn.brivovia.game9.biz.share2.ShareParameter;
import cn.brivovia.game9.biz.share2.ShareUtils;
import cn.brivovia.game9.biz.stat.StatHelper;
import cn.brivovia.game9.biz.stat.StatInfo;
import cn.brivovia.game9.biz.stat.StatManager;
import cn.brivovia.game9.biz.util.GameUtil;
import cn.brivovia.game9.biz.util.GameViewUtils;
import cn.brivovia.game9.biz.util.NavigationUtil;
import cn.brivovia.game9.biz.util.PopupManager;
import cn.brivovia.game9.lib.datadroid.requestmanager.Request;
import cn.brivovia.game9.lib.datadroid.requestmanager.RequestListener;
import cn.brivovia.game9.lib.datadroid.util.UserAgentBuilder;
import cn.brivovia.game9.lib.net.NetworkMonitor;
import cn.brivovia.game9.lib.net.NetworkState;
import cn.brivovia.game9.lib.thread.ThreadPools;
import cn.brivovia.game9.lib.util.IoUtils;
import cn.brivovia.game9.model.db.ServiceLocator;
import cn.brivovia.game9.model.db.DownloadRecordDao;
import cn.brivovia.game9.model.parcel.game.GameDataBase;
import cn.brivovia.game9.model.parcel.game.GameDetail;
import cn.brivovia.game9.model.parcel.game.GameForum;
import cn.brivovia.game9.model.parcel.game.GameStatus;
import cn.brivovia.game9.model.parcel.game.base.Game;
import cn.brivovia.game9.model.pojo.AnimationsToastInfo;
import cn.brivovia.game9.model.pojo.DownloadEventData;
import cn.brivovia.game9.model.pojo.DownloadRecord;
import cn.brivovia.game9.model.pojo.InstalledGameInfo;
import cn.brivovia.game9.model.pojo.InterestedGame;
import cn.brivovia.game9.module.download.DownloadManager2;
import cn.brivovia.game9.module.message.EventType;
import cn.brivovia.game9.module.message.Message2;
import cn.brivovia.game9.module.message.MessageListener;
import cn.brivovia.game9.module.image.ImageLoader;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.net.request.RequestFactory;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameDetailFragment extends BaseFragment implements View.OnClickListener, OnDrawerStateChangeListener,
        FollowMenuListener, DownloadListener, UpgradeChecker, RequestListener, MessageListener
{

    /**
     * Static, so every instance of the fragment shares it. onRequestFinished resets it to 1 for
     * the always-present detail tab and adds one for each further tab. layoutTabIndicator divides
     * the screen width by it, so it must be at least 1 by then.
     */
    private static int tabCount = 0;

    /**
     * Set when a forum tab is added. dispatchTabEvent then fires each event a second time on the
     * last web view and reloads it, because the forum tab is always the last one added.
     */
    public boolean hasForumTab;

    /**
     * tab容器管理
     */
    TabManager pagerHelper = new TabManager(this);

    /**
     * Header title; bindGame fills it with the game's short name, and tapping it may open the
     * drawer menu.
     */
    private TextView titleView;

    /**
     * Hosts the tab web views. Its current item index is the key used to look up the matching view
     * in webViews.
     */
    CustomViewPager viewPager = null;

    /**
     * Sliding container around the pager. Its state drives the tab shadow and the follow tip, and
     * canUpgrade also checks whether it is shown.
     */
    SlidingDrawer drawer = null;

    /**
     * Overlay tip that points at the follow button. It consumes touches, showFollowTip places it
     * and hideFollowTip hides it.
     */
    private RelativeLayout guideToast;

    /**
     * 底部的下载按钮
     */
    private TextProcessBar downloadProgress;

    /**
     * Second progress bar. When gameType is 0 it is shown in place of the primary bar, and
     * downloadState 1 sets its progress.
     */
    private TextProcessBar downloadProgressSecondary;

    /**
     * 底部播放按钮
     */
    private LinearLayout playButton;

    /**
     * -1 means no source type. The statistics branches in onDownloadClick and submitDownloadAction
     * then fall back to fromPage or statInfo.
     */
    private int fromType = -1;

    /**
     * 是否正在下载一个游戏
     */
    private boolean isDownloading = false;

    /**
     * Set true only by a DOWNLOAD_EVENT_RETRY for this game, and cleared by most other download
     * events. When errorState is 300 it selects the pause icon.
     */
    private boolean isRetrying = false;

    /**
     * Extraction percentage taken from PACKAGE_EXTRACTING_DATA_PACKAGE. It is shown instead of the
     * byte ratio while downloadState is 6.
     */
    private double progressValue = 0;

    /**
     * Copied from gpkg.orientation once the detail request succeeds.
     */
    private int orientation = 0;

    /**
     * Copied from gpkg.demoPackage; when it is non-empty, isDemo is set.
     */
    private String demoPackage;

    /**
     * Combined with CPU, GPU, SDK and demo-enabled checks to decide whether the demo layout is
     * shown.
     */
    private boolean isDemo;

    /**
     * Code returned by DownloadStateHelper when no download is in progress. updateDownloadButton
     * handles "0", "200", "300" and "301"; any other value leaves the button without an icon.
     */
    private String installStatus = "0";

    /**
     * Null until request 7101 returns a result. bookGame, followGameLocal, toggleFollow,
     * handleDownloadAction, prepareShareData and the FOLLOW_STATE_CHANGE event all read
     * gameDetail.game without a null check.
     */
    GameDetail gameDetail;

    /**
     * Only set when gameType is 1. bindGame either takes the stored record or builds one from the
     * game's fields, and DELETE_DOWNLOAD_RECORD_COMPLETE replaces it with a new one that keeps
     * only the identity fields.
     */
    private DownloadRecord downloadRecord;

    /**
     * Menu settings passed to PopupManager for the "more" button. followListener is set only when
     * the game allows following.
     */
    private MenuConfig shareHelper;

    Resources resources;

    /**
     * Statistics values read from the url query in recordStat. They are reused for fallback
     * reports and for download stat objects.
     */
    StatInfo statInfo;

    /**
     * Derived from statInfo.a1. When it is still empty on a click, onClick takes it from a
     * preference instead.
     */
    private String fromPage;

    /**
     * Game id as text from the url query; a missing id becomes an empty string. It is used for the
     * request, the first page URL and the tab statistics.
     */
    private String gameId;

    /**
     * 分享数据和统计信息数据
     */
    private ShareParameter shareInfo;

    /**
     * Taken from the game in bindGame. 1 drives the download-record flow, 2 opens gbase.svrUrl in
     * a browser and 0 disables the button; any other value leaves the button enabled with no icon.
     */
    private int gameType;

    private View headerView;

    /**
     * Tab tag from the url query. onRequestFinished switches to it after all tabs are added.
     */
    private String tabTag;

    /**
     * Underline under the tab row. layoutTabIndicator sizes it and places it under the first tab.
     */
    View tabIndicator;

    /**
     * Screen width divided by tabCount, worked out in layoutTabIndicator.
     */
    int tabWidth;

    private Button downloadButton;

    Button followButton;

    /**
     * Gap that centres the indicator inside one tab width.
     */
    int tabIndicatorOffset;

    /**
     * Holds the five tab radio buttons. It is reallocated on each successful detail response,
     * before initTabButtons fills it.
     */
    RadioButton tabButtons[];

    private View tabShadow;

    /**
     * The raw "url" argument. handleOptAction parses it again for the opt parameter.
     */
    private String url;

    /**
     * First tab's browser. It starts loading in onCreateView, before the detail request returns.
     */
    private ScrollableBrowserTab webView;

    /**
     * When true, submitDownloadAction overrides the action and source of the download statistic.
     */
    private boolean isFromNotification;

    /**
     * Initial value comes from InterestedGameManager; FOLLOW_STATE_CHANGE events update it. It
     * decides whether a follow click follows or asks to unfollow.
     */
    private boolean isFollowed;

    /**
     * Download statistic payload built in recordStat. submitDownloadAction replaces it with a
     * patched JSONArray parsed from its text.
     */
    private Object statData;

    /**
     * Page changes are handled by a separate class, which reports tab statistics through
     * statTabSelected.
     */
    private android.support.v4.view.ViewPager.OnPageChangeListener pageChangeListener = new TabPageChangeListener(this);

    /**
     * Browsers keyed by tab position, with key 0 stored in onCreateView. The loops below call
     * get(index) for index below size(), so keys must run from 0 without gaps; a missing key
     * yields null, and each loop skips nulls.
     */
    SparseArray<ScrollableBrowserTab> webViews = new SparseArray<ScrollableBrowserTab>();

    /**
     * 详情页面Tablayout的adapter
     */
    private PagerAdapter pagerAdapter = new TabWebPagerAdapter(this);

    // 供页面切换监听统计tab点击
    static void statTabSelected(GameDetailFragment fragment, String tabTag) {
        // Static bridge that lets the page-change listener, which is a separate class, reach the
        // private reportTabStat.
        fragment.reportTabStat(tabTag);
    }

    /**
     * Builds the view tree only on the first call while rootView is null. On later calls, such as
     * returning from the back stack, nothing is rebuilt and no second request is sent. The pager
     * gets its adapter and listener before TabManager and the drawer are attached to it. If the
     * "url" argument is missing, no page loads and no request is sent, so the loading view stays.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            resources = app.getResources();
            rootView = inflater.inflate(R.layout.game_detail_native_page, null);
            titleView = (TextView) findView(R.id.tvHeaderBarTitle);
            titleView.setOnClickListener(this);
            headerView = findView(R.id.game_detail_header);
            findView(R.id.btnHeaderBarBack).setOnClickListener(this);
            findView(R.id.btnMore).setOnClickListener(this);

            // The menu's download callback is this fragment's onDownload, which shares the game.
            shareHelper = new MenuConfig();
            shareHelper.downloadListener = this;
            StatInfo statInfo = new StatInfo();
            statInfo.a1 = "zq_all";
            shareHelper.statInfo = statInfo;

            tabShadow = findView(R.id.tab_shadow);
            followButton = (Button) findView(R.id.game_detail_button_follow);
            followButton.setOnClickListener(this);
            // Kept hidden until the detail response says following is allowed.
            followButton.setVisibility(View.INVISIBLE);
            tabIndicator = findView(R.id.topNavIndicator);

            guideToast = (RelativeLayout) findView(R.id.game_detail_guide_toast);
            guideToast.setOnTouchListener(new ConsumeTouchListener(this));
            findView(R.id.game_detail_guide_toast_btn).setOnClickListener(this);

            downloadButton = (Button) findView(R.id.btnDownload);
            downloadProgress = (TextProcessBar) findView(R.id.pbDownloadProgress);
            downloadProgressSecondary = (TextProcessBar) findView(R.id.pbDownloadProgress3);
            downloadButton.setOnClickListener(this);

            playButton = (LinearLayout) findView(R.id.btn_play);
            playButton.setOnClickListener(this);

            drawer = (SlidingDrawer) findView(R.id.drawer);
            drawer.setTouchMode(2);
            drawer.setOnDrawerStateChangeListener(this);
            drawer.setDrawerMoveStyle(DrawerMoveStyle.scroll);

            viewPager = (CustomViewPager) findView(R.id.game_detail_viewpager);
            viewPager.setAdapter(pagerAdapter);
            viewPager.setOnPageChangeListener(pageChangeListener);

            // Replaces the TabManager built by the field initializer, so only this instance is
            // wired to the pager and the tab container.
            pagerHelper = new TabManager(this);
            pagerHelper.setViewPager(viewPager);

            RelativeLayout tabHeader = (RelativeLayout) findView(R.id.game_detail_layout_tab);
            pagerHelper.setTabContainer(tabHeader);

            // Lets the drawer hand touches to the pager so horizontal swipes reach the tabs.
            drawer.setChildViewPager(viewPager);

            // Stays visible until onRequestFinished or onRequestError hides it.
            showLoading();

            Bundle arguments = getArguments();
            url = arguments.getString("url");

            if (url != null) {
                Logger.info("", url);
                // Turns the query string into a JSON object of parameters such as gameId, tabTag,
                // action and opt.
                JSONObject json = GameUtil.parseQueryParams(url, false);
                tabTag = json.optString("tabTag", null);

                String gameId = IoUtils.getString(json, "gameId");
                // A missing or empty gameId is stored as an empty string, so the first page URL
                // ends with "gameId=" and the request is still sent.
                if (TextUtils.isEmpty(gameId)) {
                    gameId = "";
                }
                this.gameId = gameId;

                String detailPageUrl = NavigationUtil.getHtmlRootUrl(app);
                webView = new ScrollableBrowserTab(this, getActivity());
                webView.setWebViewClient(new ForumWebViewClient(this));
                webView.setOwerFragment(this);
                // The detail page loads at once. For gameId 123 the URL is the HTML root followed
                // by "/game/info.html?gameId=123"; the detail response later adds this same tab
                // through TabManager.
                webView.loadPage(detailPageUrl + "/game/info.html?gameId=" + this.gameId); // default page
                webViews.put(0, webView); // first tab webview should be stored in the map either
                drawer.setChildWebView(webView);
                // Must run before any click or download handler, since those read statInfo,
                // fromPage and statData.
                recordStat(json, gameId);

                // Looks up the follow state by the integer gameId, with 0 when the parameter is
                // missing or not a number.
                isFollowed = InterestedGameManager.getInstance().isFollowed(IoUtils.getInt(json, "gameId", 0));
                followButton.setText(isFollowed ? "" : "");

                // 请求游戏详情
                BrivoViaClientApplication.getInstance().getRequestSender()
                        .execute(RequestFactory.createCombineGidRequest(gameId), this);
            }
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Each listener added here has a matching removal in unregisterEvents and a case in onMessage.
     * A new event type needs all three, or it falls through to super.onMessage or keeps the
     * fragment registered.
     */
    @Override
    protected void registerEvents() {
        super.registerEvents();
        eventCenter.addListener(EventType.WEBVIEW_EVENT_SHOW_SLIDE_SHOW, this);
        eventCenter.addListener(EventType.FOLLOW_STATE_CHANGE, this);
        eventCenter.addListener(EventType.DOWNLOAD_EVENT_NEW_DOWNLOAD_TASK, this);
        eventCenter.addListener(EventType.PACKAGE_INSTALLED, this);
        eventCenter.addListener(EventType.PACKAGE_START_SILENT_INSTALL, this);
        eventCenter.addListener(EventType.PACKAGE_START_EXTRACTING_DATA_PACKAGE, this);
        eventCenter.addListener(EventType.PACKAGE_CLEAR_INSTALLING_OR_EXTRACTING_STATE, this);
        eventCenter.addListener(EventType.PACKAGE_EXTRACTING_DATA_PACKAGE, this);
        eventCenter.addListener(EventType.DOWNLOAD_EVENT_PREPARE, this);
        eventCenter.addListener(EventType.DOWNLOAD_EVENT_QUEUE, this);
        eventCenter.addListener(EventType.DOWNLOAD_EVENT_PENDING, this);
        eventCenter.addListener(EventType.DOWNLOAD_EVENT_RECEIVE_FILE_LENGTH, this);
        eventCenter.addListener(EventType.DOWNLOAD_EVENT_PAUSE, this);
        eventCenter.addListener(EventType.DOWNLOAD_EVENT_RESUME, this);
        eventCenter.addListener(EventType.DOWNLOAD_EVENT_CANCEL, this);
        eventCenter.addListener(EventType.DOWNLOAD_EVENT_COMPLETE, this);
        eventCenter.addListener(EventType.DOWNLOAD_EVENT_RETRY, this);
        eventCenter.addListener(EventType.DOWNLOAD_EVENT_ERROR, this);
        eventCenter.addListener(EventType.DOWNLOAD_EVENT_PROGRESS_UPDATE, this);
        eventCenter.addListener(EventType.DELETE_DOWNLOAD_RECORD_COMPLETE, this);
        eventCenter.addListener(EventType.GAME_DETAIL_VIEW_PAGE_CAN_SCROLL, this);
        eventCenter.addListener(EventType.PAGE_SWITCH_TAB, this);
        eventCenter.addListener(EventType.DEMO_FINISH_BEGIN_DOWNLOAD, this);
    }

    @Override
    protected void unregisterEvents() {
        // Removes the same event types registerEvents added, so that events stop reaching a
        // fragment that is not registered.
        super.unregisterEvents();
        eventCenter.removeListener(EventType.WEBVIEW_EVENT_SHOW_SLIDE_SHOW, this);
        eventCenter.removeListener(EventType.FOLLOW_STATE_CHANGE, this);
        eventCenter.removeListener(EventType.DOWNLOAD_EVENT_NEW_DOWNLOAD_TASK, this);
        eventCenter.removeListener(EventType.PACKAGE_INSTALLED, this);
        eventCenter.removeListener(EventType.PACKAGE_START_SILENT_INSTALL, this);
        eventCenter.removeListener(EventType.PACKAGE_START_EXTRACTING_DATA_PACKAGE, this);
        eventCenter.removeListener(EventType.PACKAGE_CLEAR_INSTALLING_OR_EXTRACTING_STATE, this);
        eventCenter.removeListener(EventType.PACKAGE_EXTRACTING_DATA_PACKAGE, this);
        eventCenter.removeListener(EventType.DOWNLOAD_EVENT_PREPARE, this);
        eventCenter.removeListener(EventType.DOWNLOAD_EVENT_QUEUE, this);
        eventCenter.removeListener(EventType.DOWNLOAD_EVENT_PENDING, this);
        eventCenter.removeListener(EventType.DOWNLOAD_EVENT_RECEIVE_FILE_LENGTH, this);
        eventCenter.removeListener(EventType.DOWNLOAD_EVENT_PAUSE, this);
        eventCenter.removeListener(EventType.DOWNLOAD_EVENT_RESUME, this);
        eventCenter.removeListener(EventType.DOWNLOAD_EVENT_CANCEL, this);
        eventCenter.removeListener(EventType.DOWNLOAD_EVENT_COMPLETE, this);
        eventCenter.removeListener(EventType.DOWNLOAD_EVENT_RETRY, this);
        eventCenter.removeListener(EventType.DOWNLOAD_EVENT_ERROR, this);
        eventCenter.removeListener(EventType.DOWNLOAD_EVENT_PROGRESS_UPDATE, this);
        eventCenter.removeListener(EventType.DELETE_DOWNLOAD_RECORD_COMPLETE, this);
        eventCenter.removeListener(EventType.GAME_DETAIL_VIEW_PAGE_CAN_SCROLL, this);
        eventCenter.removeListener(EventType.PAGE_SWITCH_TAB, this);
        eventCenter.removeListener(EventType.DEMO_FINISH_BEGIN_DOWNLOAD, this);
    }

    /**
     * 记录统计信息
     */
    private void recordStat(JSONObject json, String gameId) {
        // Fills statInfo from the url query and reports that the detail page was viewed. It then
        // builds statData as a two-element array: a "btn_down" object tagged with fromPage and
        // gameId, and either an "ad_down" entry or null when adPosId is empty.
        statInfo = new StatInfo();
        statInfo.a1 = IoUtils.getString(json, "");
        statInfo.a2 = IoUtils.getString(json, "");
        statInfo.a3 = IoUtils.getString(json, "");
        statInfo.action = IoUtils.getString(json, "action");
        statInfo.ada1 = IoUtils.getString(json, "");
        statInfo.adPosId = IoUtils.getString(json, "");
        // fromPage is derived from a1 here; onClick may later fill it from a preference when it is
        // still empty.
        if (TextUtils.isEmpty(statInfo.a1)) {
            fromPage = "";
        } else {
            fromPage = "" + statInfo.a1;
        }
        StatManager.getInstance().addStat("detail_game", statInfo.a1, gameId, "");

        // The second element is null when there is no ad position, so code that walks statData
        // must allow a null entry.
        statData = StatHelper.toJsonArray(new Object[]{StatHelper.buildStatObject("btn_down",
                fromPage, "" + gameId, ""), StringUtils.isNotEmpty(statInfo.adPosId) ? StatHelper.buildStatJson(
                "ad_down", statInfo.ada1, "" + gameId, null, String
                        .valueOf(statInfo.admId), String.valueOf(statInfo.adPosId)) : null});
    }

    private void handleOptAction() {
        // Parses the url again to read "opt". This runs only after the game is bound, because both
        // handlers read gameDetail.
        JSONObject json = GameUtil.parseQueryParams(url, false);
        String opt = IoUtils.getString(json, "opt");
        if (StringUtils.isEqual("follow", opt)) {
            handleFollow(json);
        } else if (StringUtils.isEqual("download", opt)) {
            handleDownloadAction(json);
        }
    }

    private void handleFollow(JSONObject json) {
        // Hides the tip first, which also stores the flag that keeps it from showing again.
        hideFollowTip();
        String ucid = IoUtils.getString(json, "ucid");
        String nickName = IoUtils.getString(json, "nickName");
        if (!StringUtils.isEmpty(nickName)) {
            // Uses the single-argument URLDecoder.decode, which decodes with the platform default
            // charset.
            nickName = URLDecoder.decode(nickName);
        }
        // Without a ucid the normal follow flow runs. With one, a login request is built and the
        // ucid is carried as its captcha value.
        if (StringUtils.isEmpty(ucid)) {
            bookGame();
        } else {
            LoginRequest loginsRequest = new LoginRequest(1);
            loginsRequest.setActionName(resources.getString(R.string.login));
            loginsRequest.setToken(resources.getString(R.string.login));
            loginsRequest.setPassword("");
            loginsRequest.setCaptcha(ucid);
            StatInfo statInfo = new StatInfo();
            statInfo.a1 = "";
            loginsRequest.setStatInfo(statInfo);
            // Inside this branch ucid is already non-empty, so the choice rests on whether the
            // account is logged in: a logged-in user goes to login with the follow key and
            // nickname, and anyone else gets the sign-in prompt.
            if (StringUtils.isEmpty(ucid) || AccountComponent.getInstance().isLogined()) {
                AuthPair authPair = new AuthPair();
                authPair.setKey(resources.getString(R.string.follow));
                authPair.setValue(nickName);

                AccountComponent.getInstance().login(getActivity(), new FollowLoginFailCallback(this, loginsRequest),
                        authPair);
            } else {
                StatManager.getInstance().addStat("btn_signindialog", loginsRequest.getStatInfoAction(), "", "");
                AccountComponent.getInstance().pullLogin(new FollowLoginCallback(this, loginsRequest));
            }
        }
    }

    private void handleDownloadAction(JSONObject json) {
        // A non-zero search-action preference forces buildStatObject to take its statData branch.
        // Example: with fromSearchAction 1, the report is built from statData even when a1 is set.
        int fromSearchAction = app.getPrefs().getInt("pref_key_from_search_action", 0);
        Object action = buildStatObject(statInfo.action, statInfo.a1, statInfo.a2, statInfo.a3, fromSearchAction);
        sendStat(gameDetail.game, action);
    }

    /**
     * 订阅游戏
     */
    final void bookGame() {
        // Records the booking statistic, then asks for sign-in when the user is logged out or the
        // account flag is set. FollowLoginRefreshCallback takes over after login. Otherwise the
        // game is followed at once. gameDetail must already be loaded.
        StatManager.getInstance().addStat("btn_bookonlinegame", "", String.valueOf(gameDetail.game.getGameId()),
                "");
        if (!AccountComponent.getInstance().isLogined() || AccountComponent.getInstance().isFlagSet()) {
            LoginRequest request = new LoginRequest(1);
            request.setActionName(resources.getString(R.string.login));
            request.setToken(resources.getString(R.string.follow_login_notice));
            request.setPassword("floatview");
            StatInfo statInfo = new StatInfo();
            statInfo.a1 = "";
            request.setStatInfo(statInfo);
            StatManager.getInstance().addStat("btn_signindialog", "", "", "");
            AccountComponent.getInstance().pullLogin(new FollowLoginRefreshCallback(this, request));
        } else {
            followGameLocal();
        }
    }

    /**
     * 添加至关注游戏
     */
    final void followGameLocal() {
        // Builds the follow entry from the loaded game and disables the follow button until
        // FollowCallback answers, which stops a second request while one is pending.
        InterestedGame followGame = new InterestedGame();
        followGame.gameName = gameDetail.game.getGameName();
        followGame.summary = app.getString(R.string.interested_game_no_summary);
        followGame.logourl = gameDetail.game.getIconUrl();
        followGame.gameId = gameDetail.game.getGameId();
        followGame.packageName = gameDetail.game.getPackageName();
        followButton.setEnabled(false);
        followButton.setText("");

        InterestedGameManager.getInstance()
                .followGame(followGame, true, new FollowCallback(this));
    }

    /**
     * 取消对游戏的关注
     */
    final void toggleFollow() {
        // Disables the follow button while the request is in flight. For a logged-in account with
        // the flag clear, the server check runs and UnfollowCallback finishes the job and restores
        // the button.
        int gameId = gameDetail.game.getGameId();
        String pkgName = gameDetail.game.getPackageName();

        followButton.setEnabled(false);
        followButton.setText("");
        if ((AccountComponent.getInstance().isLogined()) && (!AccountComponent.getInstance().isFlagSet())) {
            InterestedGameManager.getInstance().checkFollowOnServer(app,
                    gameId, pkgName, true, new UnfollowCallback(this));
            return;
        }
        if ((AccountComponent.getInstance().isLogined()) && (!AccountComponent.getInstance().isFlagSet())) {

            LoginRequest request = new LoginRequest(1);
            request.setActionName(resources.getString(R.string.login));
            request.setToken(resources.getString(R.string.follow_login_notice));
            request.setPassword("floatview");
            AccountComponent.getInstance().pullLogin(new UnfollowLoginCallback(this, request));
            return;
        }
        // Path for a logged-out user, or one with the flag set: the button is re-enabled right
        // away, the local follow state is updated and other parts are notified, and a success
        // toast is shown.
        followButton.setEnabled(true);
        followButton.setText("");
        InterestedGameManager.getInstance().followGameAndNotify(app, gameId, pkgName, true);
        app.showAnimationsToast(resources.getString(R.string.unfollow_success), null, 0, 0);
    }

    /**
     * 游戏下载动作统计Action
     *
     * @param currentText 下载按钮当前的文字
     */
    private void submitDownloadAction(String currentText) {

        // Builds the download or upgrade statistic and sends it. The action stays "btn_down" only
        // when the button shows the download label or the old-version label; otherwise it becomes
        // "btn_upgrade". The source is picked in this order: special notification, detail
        // notification, fromType, then search pages. isFromNotification overrides the result last.
        // Only the statData entries whose action is still "btn_down" are rewritten.
        String action = "btn_down";
        String fromPage = this.fromPage;
        String gameID = String.valueOf(downloadRecord.gameId);

        String params = "";
        // These preferences hold where the user opened the detail from; they are written
        // elsewhere.
        boolean fromNotificationDetail = app.getPrefs().getBoolean("pref_key_from_notifictions_detail", false);
        boolean fromNotification = app.getPrefs().getBoolean("pref_key_from_notifictions_special", false);
        int id = app.getPrefs().getInt("pref_key_from_notifictions_id", 0);

        if ("".equals(currentText) || "下载旧版，等待开测".equals(currentText)) {

            if (fromNotification) {
                fromPage = "";
                params = String.valueOf(id);
            } else if (fromNotificationDetail) {
                fromPage = "";
                params = String.valueOf(id);
            } else if (-1 != fromType) {
                fromPage = InterestedGameManager.getInstance().getStatTag(fromType);
            } else {
                String pageName = app.getPrefs().getString("pref_key_from_which_page", "");
                // A search origin is recognised by comparing the stored page name with the class
                // names of the two search pages; the stored search word then becomes params.
                if (SearchResultPage.class.getName().equals(pageName) || SearchPage.class.getName().equals(pageName)) {
                    fromPage = "";
                    params = app.getPrefs().getString("pref_key_search_word_value", "");

                }
            }
            if (isFromNotification) {
                action = "btn_down";
                fromPage = "";
            }
        } else {
            action = "btn_upgrade";
        }
        try {
            // statData is parsed again from its text, so an array built by StatHelper is turned
            // into a JSONArray that can be edited. If the text is not a JSON array, the error is
            // logged, statData is left unchanged and is still sent.
            JSONArray datas = new JSONArray(statData.toString());
            for (int i = 0; i < datas.length(); i++) {
                if ("btn_down".equals(datas.getJSONObject(i).optString("action"))) {
                    datas.getJSONObject(i).put("action", action);
                    datas.getJSONObject(i).put("", fromPage);
                    datas.getJSONObject(i).put("", gameID);
                    datas.getJSONObject(i).put("", params);
                }
            }
            statData = datas;
        } catch (JSONException e) {
            Logger.error(e);
        }
        // Clears the search-action flag with a synchronous commit, so later stats are no longer
        // sent down the search path.
        app.getPrefs().edit().putInt("pref_key_from_search_action", 0).commit();
        sendStat(gameDetail.game, statData);
    }

    private Object buildStatObject(String action, String value1, String value2, String value3, int fromSearchAction) {
        Object jo = null;
        // A plain stat object is built only when value1 is non-empty and the search flag is 0.
        // Otherwise statData is wrapped under "statInfo", read back through StatHelper, and
        // patched in place by reportStatObject.
        if (!"".equals(value1) && fromSearchAction == 0) {
            jo = StatHelper.buildStatObject(action, value1, value2, value3);
        } else {
            JSONObject fromJo = new JSONObject();
            IoUtils.put(fromJo, "statInfo", statData);
            jo = StatHelper.getStatInfo(fromJo);
            reportStatObject(jo);
        }
        return jo;
    }

    private void reportStatObject(Object statObj) {
        // Handles both a JSONArray and a single JSONObject. Matching entries are changed in place,
        // so callers keep using the same reference and nothing is returned.
        if (statObj instanceof JSONArray) {
            JSONArray datas = (JSONArray) statObj;
            for (int i = 0; i < datas.length(); i++) {
                JSONObject jo = IoUtils.getJSONObject(datas, i);
                if (StringUtils.isEqual("", IoUtils.getString(jo, ""))
                        || StringUtils.isEqual("", IoUtils.getString(jo, ""))) {
                    IoUtils.put(jo, "", "");
                }
            }
        }
        if (statObj instanceof JSONObject) {
            JSONObject jo = (JSONObject) statObj;
            if (StringUtils.isEqual("", IoUtils.getString(jo, ""))
                    || StringUtils.isEqual("", IoUtils.getString(jo, ""))) {
                IoUtils.put(jo, "", "");
            }
        }
    }

    private void sendStat(final Game game, final Object statInfoObj) {
        // The upload runs on a pool thread, off the UI thread; DownloadTask receives both the game
        // and the stat payload.
        ThreadPools.runOnPool(new DownloadTask(this, game, statInfoObj));
    }

    /**
     * 判断当前事件是否属于当前游戏 来自同一条Record
     *
     * @param record
     * @return true 表示同一个游戏 false 表示不是同一个游戏
     */
    private boolean isSameRecord(DownloadRecord record) {
        // An event belongs to this screen only when both records exist, the game ids match and the
        // package names match. The reference check first lets two null package names count as
        // equal.
        return record != null && downloadRecord != null && record.gameId == downloadRecord.gameId
                && (record.pkgName == downloadRecord.pkgName || record.pkgName.equals(downloadRecord.pkgName));
    }

    @Override
    public void onClick(View v) {
        // If fromPage was not derived from a1, it is taken from the page that opened the detail,
        // so the click statistics below have a source.
        if (fromPage == null || "".equals(fromPage)) {
            fromPage = app.getPrefs().getString("open_game_detail_page_from_which_page", "");
        }
        switch (v.getId()) {
            case R.id.game_detail_button_follow:
                onFollowClick();
                break;
            case R.id.btnHeaderBarBack:
                IoUtils.hideSoftInput(app, viewPager.getWindowToken());
                goBack();
                break;
            case R.id.tvHeaderBarTitle:
                // Opens the drawer menu only when canUpgrade says the current tab is scrolled down
                // or the drawer is shown, then scrolls that tab back to the top.
                if (!canUpgrade()) {
                    break;
                }
                drawer.openMenu(true);
                int currentItem = viewPager.getCurrentItem();
                ScrollableBrowserTab brower = webViews.get(currentItem);
                scrollToTop(brower, false);
                break;
            // Radio buttons 0 to 4 map one-to-one to pager positions.
            case R.id.rbButton0:
                selectTab(0);
                break;
            case R.id.rbButton1:
                selectTab(1);
                break;
            case R.id.rbButton2:
                selectTab(2);
                break;
            case R.id.rbButton3:
                selectTab(3);
                break;
            case R.id.rbButton4:
                selectTab(4);
                break;
            case R.id.btnMore:
                PopupManager.getInstance().showMenu(getActivity(), headerView, shareHelper);
                break;
            case R.id.btnDownload:
                onDownloadClick();
                break;
            case R.id.game_detail_guide_toast_btn:
                hideFollowTip();
                break;
            // Retry from the network error view: loading is shown again and the same detail
            // request is sent, with this fragment as the listener.
            case R.id.game_detail_loading_fullscreen:
                GameViewUtils.toggleLoading(findView(R.id.game_detail_loading_fullscreen), true);
                BrivoViaClientApplication.getInstance().getRequestSender()
                        .execute(RequestFactory.createCombineGidRequest(gameId), this);
                break;
        }
    }

    private void onFollowClick() {
        // The same button both follows and unfollows; isFollowed picks which, and unfollowing asks
        // for confirmation first.
        if (isFollowed) {
            StatManager.getInstance().addStat("btn_unbookonlinegame", "", "" + gameDetail.game.getGameId(), "");
            showUnfollowDialog();
        } else {
            bookGame();
            hideFollowTip(); // also mark the flag as overdue
        }
    }

    private void showUnfollowDialog() {
        // A dialog cannot be built once the fragment is detached, so nothing is shown then.
        if (!isAdded()) {
            return;
        }
        MessageBox messageBox = new MessageBox(getActivity());
        messageBox.setTitle("");
        messageBox.setPositiveText("");
        messageBox.setNegativeText("");

        messageBox.setMessage(resources.getString(R.string.unfollow_comfirm_notice));
        // The dialog's button presses go to TabScrollListener, which holds this fragment.
        messageBox.setListener(new TabScrollListener(this));
        messageBox.showDialog(true, false);
    }

    private void onDownloadClick() { // 下载按钮点击事件
        // The action depends on the text the button currently shows, which updateDownloadButton
        // sets, so a label changed there must also be changed here. Any exception is logged as a
        // warning and swallowed, including one caused by downloadRecord still being null.
        try {
            if (gameType == 1) {

                String currentText = downloadProgress.getText();
                if ("".equals(currentText)) {
                    DownloadManager2.resumeDownload(downloadRecord.gameId, downloadRecord.pkgName);
                } else if (!"".equals(currentText) && !"".equals(currentText)) {
                    if ("".equals(currentText)
                            || "".equals(currentText)
                            || "下载旧版，等待开测"
                            .equals(currentText)) {
                        submitDownloadAction(currentText);
                    } else if ("".equals(currentText)) {
                        NavigationUtil.launchApp(app, this.downloadRecord.pkgName);
                        Calendar calendar = Calendar.getInstance();
                        SimpleDateFormat dateFormat = new SimpleDateFormat("");
                        String enterTime = dateFormat.format(calendar.getTime());
                        // fromType values -1 and 3 skip the InterestedGameManager report.
                        // Otherwise the report goes to fromPage when set, as a backtick-joined
                        // string. Example: fromPage "home", game 42 gives "btn_open`home`42`"
                        // followed by the formatted time. If neither applies, statInfo is sent.
                        if (-1 != fromType && 3 != fromType) {
                            InterestedGameManager.getInstance().reportOpenClick(fromType,
                                    downloadRecord.gameId);
                        } else if (fromPage != null && !"".equals(fromPage)) {
                            StatManager.getInstance().addStat("btn_open`" + this.fromPage + "`"
                                    + downloadRecord.gameId + "`" + enterTime);
                        } else {
                            StatHelper.sendStatInfo(statInfo);
                        }
                    } else if ("".equals(currentText)) {
                        // Reads the stored record again so the message carries the record as
                        // saved. If no record is stored, nothing is sent and no statistic is
                        // recorded.
                        DownloadRecordDao downloadRecordDao = (DownloadRecordDao) ServiceLocator
                                .get(DownloadRecordDao.class);
                        DownloadRecord record = downloadRecordDao.queryRecord(downloadRecord.gameId,
                                downloadRecord.pkgName);
                        if (record != null) {
                            app.getIpcMessenger().sendMessage(20007,
                                    record);
                            if (-1 != fromType
                                    && 3 != fromType) {
                                InterestedGameManager.getInstance()
                                        .reportInstallClick(fromType,
                                                downloadRecord.gameId);
                            } else if (fromPage != null && !"".equals(fromPage)) {
                                StatManager.getInstance().addStat("btn_install`" + this.fromPage + "`"
                                        + downloadRecord.gameId + "`");
                            } else {
                                StatHelper.sendStatInfo(statInfo);
                            }
                        }
                    }
                } else {
                    DownloadManager2.pauseDownload(
                            downloadRecord.gameId, downloadRecord.pkgName, true);
                }
            } else if (gameType == 2) {
                // Games of type 2 open their server URL in a browser instead of downloading; the
                // same three-way source rule picks the statistic.
                int gameId = gameDetail.game.getGameId();
                String gameServerUrl = gameDetail.game.gbase.svrUrl;
                GameUtil.openInBrowser(gameServerUrl);
                if (-1 != fromType) {
                    InterestedGameManager.getInstance().reportEnterGameClick(fromType, gameId);
                } else if (!TextUtils.isEmpty(fromPage)) {
                    StatManager.getInstance().addStat("btn_entergame`" + this.fromPage + "`" + gameId + "`");
                } else {
                    StatHelper.sendStatInfo(statInfo);
                }

            }
        } catch (Exception e) {
            Logger.warn(e);
        }
    }

    private void updateDownloadButton() {
        // Works out a label and an icon resource, then applies them. For gameType 1 with an active
        // record, a non-100 errorState picks by error code and 100 picks by downloadState; without
        // an active record the installed state is checked. The bar is then updated with the label.
        // downloadRecord must be non-null whenever gameType is 1.
        int downloadProgressRes = R.drawable.game_detail_btn_icon_start;
        String text = "";
        if (gameType == 1) {
            // Every redraw for type 1 enables the button again, so a handler that needs it
            // disabled must disable it after calling this method.
            downloadButton.setEnabled(true);
            if (isDownloading) {

                // errorState 100 means no error. The progress, install and extraction handlers set
                // exactly that value before redrawing.
                if (downloadRecord.errorState != 100) {
                    switch (downloadRecord.errorState) {
                        case 200:
                            text = "";
                            break;
                        case 300:
                            // A retry event sets errorState 300 with isRetrying true, which shows
                            // the pause icon; a 300 that came with a different event keeps the
                            // start icon.
                            if (isRetrying) {
                                text = "";
                                downloadProgressRes = R.drawable.game_detail_btn_icon_pause;
                            } else {
                                text = "";
                            }
                            break;
                        case 401:
                            text = "";
                            downloadProgressRes = R.drawable.game_detail_btn_icon_install;
                            break;
                        default:
                            text = "";
                            break;
                    }
                } else {
                    switch (downloadRecord.downloadState) {
                        case 0:
                            text = "";
                            downloadProgressRes = R.drawable.game_detail_btn_icon_pause;
                            break;
                        case 1:
                            text = "";
                            downloadProgressRes = R.drawable.game_detail_btn_icon_pause;

                            // While bytes are arriving, the secondary bar also tracks the
                            // downloaded share of fileLength.
                            downloadProgressSecondary.setProgress(IoUtils.calculatePercent(
                                    downloadRecord.downloadedBytes, downloadRecord.fileLength));
                            break;
                        case 2:
                            text = "";
                            break;
                        case 3:
                            text = "";
                            downloadProgressRes = R.drawable.game_detail_btn_icon_install;
                            break;
                        case 4:
                            text = "";
                            break;
                        case 5:
                            text = "";
                            downloadProgressRes = R.drawable.game_detail_btn_icon_install;
                            break;
                        case 6:
                            text = "";
                            downloadProgressRes = R.drawable.game_detail_btn_icon_pause;
                            break;
                        case 7:
                            text = "";
                            break;
                        case 8:
                            text = "";
                            downloadProgressRes = R.drawable.game_detail_btn_icon_pause;
                            break;
                        case 9:
                            text = "";
                            break;
                        default:
                            text = "";
                            downloadProgressRes = R.drawable.game_detail_btn_icon_open;
                            break;
                    }
                }

                // 6: 解压数据包中
                if (downloadRecord.downloadState == 6) {
                    downloadProgress.updateText(progressValue, text);
                } else if (downloadRecord.fileLength != 0) {
                    double value = IoUtils.calculatePercent(downloadRecord.downloadedBytes,
                            downloadRecord.fileLength);
                    downloadProgress.updateText(value, text);
                } else {
                    downloadProgress.updateText(null, text);
                }
            } else {
                // 没有下载记录时，检测本机安装的版本
                installStatus = DownloadStateHelper.getPackageState(app,
                        downloadRecord.gameId, downloadRecord.pkgName,
                        downloadRecord.versionCode);
                if ("0".equals(installStatus)) {
                    // gpkg.isOld selects the old-version label, which onDownloadClick and
                    // submitDownloadAction also check.
                    text = gameDetail.game.gpkg.isOld ? "下载旧版，等待开测"
                            : "";
                    downloadProgressRes = R.drawable.game_detail_btn_icon_download;
                } else if ("300".equals(installStatus)) {
                    text = "";
                    downloadProgressRes = R.drawable.game_detail_btn_icon_open;
                } else if ("200".equals(installStatus)) {
                    text = "";
                    // Status "200" disables the button and shows no icon.
                    downloadButton.setEnabled(false);
                    downloadProgressRes = 0;
                } else if ("301".equals(installStatus)) {
                    text = "";
                    downloadProgressRes = R.drawable.game_detail_btn_icon_upgrade;
                } else {
                    downloadProgressRes = 0;
                }
            }
        } else if (gameType == 0) {
            // Type 0 shows the secondary bar with no bitmap and hides the primary one.
            text = "";
            downloadButton.setEnabled(false);
            downloadProgressSecondary.updateText(null, "");
            downloadProgressSecondary.setBitmap(-1);
            downloadProgressSecondary.setVisibility(View.VISIBLE);
            downloadProgress.setVisibility(View.GONE);
            downloadProgressRes = 0;
        } else {
            text = "";
            downloadButton.setEnabled(true);
            downloadProgress.setVisibility(View.VISIBLE);
            downloadProgressSecondary.setVisibility(View.GONE);
            downloadProgress.setBitmap(0);
            downloadButton.setText("");
            downloadProgressRes = 0;
        }

        // Type 0 has already set its bars above. For every other type the chosen icon is applied
        // to the primary bar, the Button's own text is cleared, and the label-matching branches
        // below fill the bar to 100, set its text and hide the secondary bar.
        if (gameType != 0) {
            // 动态设置进度条文字
            downloadProgress.setBitmap(downloadProgressRes);
            downloadButton.setText("");
            if ("".equals(text)) {
                downloadProgress.setProgress(100);
                downloadProgress.updateText(null, "");
                downloadProgress.setBitmap(downloadProgressRes);
                downloadProgress.setVisibility(View.VISIBLE);
                downloadProgressSecondary.setVisibility(View.GONE);
            } else if ("下载旧版，等待开测".equals(text)) {
                downloadProgress.setProgress(100);
                downloadProgress.updateText(null, "下载旧版，等待开测");
                downloadProgress.setBitmap(downloadProgressRes);
                downloadProgress.setVisibility(View.VISIBLE);
                downloadProgressSecondary.setVisibility(View.GONE);
            } else if ("".equals(text)) {
                downloadProgress.setProgress(100);
                downloadProgress.updateText(null, "");
                downloadProgress.setVisibility(View.VISIBLE);
                downloadProgressSecondary.setVisibility(View.GONE);
            } else if ("".equals(text)) {
                downloadProgress.setProgress(100);
                downloadProgress.updateText(null, "");
                downloadProgress.setVisibility(View.VISIBLE);
                downloadProgressSecondary.setVisibility(View.GONE);
            } else if ("".equals(text)) {
                downloadProgress.setProgress(100);
                downloadProgress.updateText(null, "");
                downloadProgress.setBitmap(downloadProgressRes);
                downloadProgress.setVisibility(View.VISIBLE);
                downloadProgressSecondary.setVisibility(View.GONE);
            } else if ("".equals(text)) {
                downloadProgress.setProgress(100);
                downloadProgress.updateText(null, "");
                downloadProgress.setBitmap(-1);
                downloadProgress.setVisibility(View.VISIBLE);
                downloadProgressSecondary.setVisibility(View.GONE);
            } else if ("".equals(text)) {
                downloadProgress.setProgress(100);
                downloadProgress.updateText(null, "");
                downloadProgress.setBitmap(downloadProgressRes);
                downloadProgress.setVisibility(View.VISIBLE);
                downloadProgressSecondary.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 处理下载、安装等状态变化事件
     */
    @Override
    public void onMessage(Message2 message) {
        // Each download or package event for this game first passes isSameRecord, then writes the
        // new state into downloadRecord and redraws the button. Events about other games fall
        // through with no effect. Types not listed here go to the base class.
        switch (message.type) {
            case DOWNLOAD_EVENT_NEW_DOWNLOAD_TASK:
                DownloadRecord record = (DownloadRecord) message.payload;

                if (isSameRecord(record)) {
                    isRetrying = false;
                    // Only records of type 0 change the button. The record is read again through
                    // findDownloadRecord so a data package is merged in, and the event's state
                    // fields are then copied onto it.
                    if (record.type == 0) {
                        isDownloading = true;
                        DownloadRecord downloadRecord = findDownloadRecord(record.gameId, record.pkgName);
                        this.downloadRecord = downloadRecord;
                        if (this.downloadRecord != null) {
                            this.downloadRecord.downloadState = record.downloadState;
                            this.downloadRecord.errorState = record.errorState;
                            updateDownloadButton();
                        }
                        // BEGIN 快速下载
                        if (QuickDownloadManager.isGameIdForQuickDownload(record.gameId)) {
                            if (QuickDownloadManager.isLastForQuickDownload(record.gameId)) {
                                Logger.debug("" + record.gameId
                                        + "" + record.appName, new Object[]{});
                                showQuickDownloadToast(
                                        String.format(resources.getString(R.string.quick_download_start_text),
                                                this.downloadRecord.appName), null, null);
                            }
                            QuickDownloadManager.addShowedGameId(record.gameId);
                        } else if (BrivoViaClientApplication.getInstance().getDownloadManager()
                                .getInstalledGame(record.pkgName) == null) {
                            // END 快速下载
                            DownloadStartedDialog.show(getActivity(), record);
                        }
                    }
                }
                break;
            case PACKAGE_INSTALLED:
                Bundle bundle = (Bundle) message.payload;
                InstalledGameInfo installedGameInfo = bundle.getParcelable("installed_game_info");
                // Besides the game id and package, gameType must be 1. Setting isDownloading to
                // false makes the redraw use the installed-package check, not the state values
                // written here.
                if (downloadRecord != null && downloadRecord.gameId == installedGameInfo.gameId &&
                        gameType == 1 && installedGameInfo.packageName.equals(downloadRecord.pkgName)) {
                    isDownloading = false;
                    this.downloadRecord.downloadState = 3;
                    this.downloadRecord.errorState = 100;
                    downloadButton.setEnabled(true);
                    updateDownloadButton();
                }
                break;
            case PACKAGE_START_SILENT_INSTALL:
                DownloadRecord psiRecord = (DownloadRecord) message.payload;
                if (isSameRecord(psiRecord)) {
                    isRetrying = false;
                    this.downloadRecord.downloadState = 5;
                    this.downloadRecord.errorState = psiRecord.errorState;
                    updateDownloadButton();
                    // Disabled after the redraw, because updateDownloadButton re-enables the
                    // button for type 1.
                    downloadButton.setEnabled(false);
                }
                break;
            case PACKAGE_START_EXTRACTING_DATA_PACKAGE:
                DownloadRecord record2 = (DownloadRecord) message.payload;
                if (isSameRecord(record2)) {
                    isRetrying = false;
                    this.downloadRecord.downloadState = 6;
                    this.downloadRecord.errorState = 100;
                    downloadButton.setEnabled(false);
                    updateDownloadButton();
                }
                break;
            case PACKAGE_CLEAR_INSTALLING_OR_EXTRACTING_STATE:
                DownloadRecord record3 = (DownloadRecord) message.payload;
                if (isSameRecord(record3)) {
                    isRetrying = false;
                    downloadRecord.downloadState = 3;
                    this.downloadRecord.errorState = record3.errorState;
                    updateDownloadButton();
                    // Re-enabled once the install or extraction state is cleared; the state
                    // returns to 3.
                    downloadButton.setEnabled(true);
                }
                break;
            case PACKAGE_EXTRACTING_DATA_PACKAGE:
                Bundle bundle2 = (Bundle) message.payload;
                if (bundle2 != null) {
                    DownloadRecord record5 = (DownloadRecord) bundle2
                            .getParcelable("download_record");
                    int progress = bundle2.getInt("progress");
                    if (isSameRecord(record5)) {
                        isRetrying = false;
                        // Replaces the held record with the event's record, then forces state 6 so
                        // the redraw shows progressValue, the extraction percentage, instead of
                        // bytes.
                        this.downloadRecord = record5;
                        downloadRecord.downloadState = 6;
                        progressValue = progress;
                        updateDownloadButton();
                    }
                }
                break;
            case DOWNLOAD_EVENT_PREPARE:
                DownloadRecord record6 = (DownloadRecord) message.payload;
                if (isSameRecord(record6)) {
                    isRetrying = false;
                    // Prepare maps to state 0; the same value is set on resume.
                    downloadRecord.downloadState = 0;
                    downloadRecord.errorState = record6.errorState;
                    updateDownloadButton();
                }
                break;
            case DOWNLOAD_EVENT_QUEUE:
                DownloadRecord record7 = (DownloadRecord) message.payload;
                if (isSameRecord(record7)) {
                    isRetrying = false;
                    // Queue and pending map to states 7 and 8. errorState is copied from the
                    // event.
                    this.downloadRecord.downloadState = 7;
                    this.downloadRecord.errorState = record7.errorState;
                    updateDownloadButton();
                }
                break;
            case DOWNLOAD_EVENT_PENDING:
                DownloadRecord record8 = (DownloadRecord) message.payload;
                if (isSameRecord(record8)) {
                    isRetrying = false;
                    this.downloadRecord.downloadState = 8;
                    this.downloadRecord.errorState = record8.errorState;
                    updateDownloadButton();
                }
                break;
            case DOWNLOAD_EVENT_RECEIVE_FILE_LENGTH:
                DownloadEventData data = (DownloadEventData) message.payload;
                if (isSameRecord(data.downloadRecord)) {
                    isRetrying = false;
                    // Once the file length is known, the state becomes 1; the length itself
                    // arrives with later progress updates.
                    this.downloadRecord.downloadState = 1;
                    updateDownloadButton();
                }
                break;
            case DOWNLOAD_EVENT_PAUSE:
                DownloadRecord record9 = (DownloadRecord) message.payload;
                if (isSameRecord(record9)) {
                    isRetrying = false;
                    downloadRecord.downloadState = 2;
                    updateDownloadButton();
                }
                break;
            case DOWNLOAD_EVENT_RESUME:
                DownloadEventData d = (DownloadEventData) message.payload;
                if (isSameRecord(d.downloadRecord)) {
                    isRetrying = false;
                    downloadRecord.downloadState = 0;
                    updateDownloadButton();
                }
                break;
            case DOWNLOAD_EVENT_CANCEL:
                DownloadRecord record10 = (DownloadRecord) message.payload;
                if (isSameRecord(record10)) {
                    // Only redraws; the held state fields are left as they were.
                    isRetrying = false;
                    updateDownloadButton();
                }
                break;
            case DOWNLOAD_EVENT_COMPLETE:
                DownloadRecord record11 = (DownloadRecord) message.payload;
                if (isSameRecord(record11)) {
                    isRetrying = false;
                    // The length is saved before the completed record overwrites it, because the
                    // time-saved estimate uses the length from before completion.
                    long oldFileLength = downloadRecord.fileLength;
                    this.downloadRecord.downloadState = 3;
                    this.downloadRecord.errorState = record11.errorState;
                    this.downloadRecord.downloadedBytes = record11.downloadedBytes;
                    this.downloadRecord.fileLength = record11.fileLength;
                    updateDownloadButton();

                    // BEGIN 快速下载
                    if (QuickDownloadManager.isGameIdForQuickDownload(record11.gameId)
                            && QuickDownloadManager.isLastForQuickDownload(record11.gameId)) {
                        // Estimate is the size in megabytes times 0.07. Example: 500 MB gives
                        // 35.0, shown in seconds; 1000 MB gives 70.0, which is at least 60 and is
                        // shown in minutes from its int value 70.
                        Double savedFileLength = PreciseMath.multiply2(IoUtils.toMegabytes(oldFileLength), 0.07);
                        Logger.debug("" + savedFileLength, new Object[]{});

                        String savedFileLengthStr = "";
                        if (savedFileLength >= 60) {
                            savedFileLengthStr = IoUtils.formatMinutes(savedFileLength.intValue());
                        } else {
                            savedFileLengthStr = IoUtils.formatSeconds(savedFileLength.doubleValue());
                        }

                        SpannableStringBuilder span = new SpannableStringBuilder(
                                resources.getText(R.string.quick_download_save_text)
                                        + savedFileLengthStr);
                        // The colour covers the appended duration. Example: a 10-character prefix
                        // plus "1:10" gives length 14 and spanStart 10, and the span runs from 10
                        // up to, but not including, index 13.
                        int spanStart = span.length() - savedFileLengthStr.length();
                        ForegroundColorSpan fontColor = new ForegroundColorSpan(
                                resources.getColor(R.color.toast_content_text_second_color));
                        span.setSpan(fontColor, spanStart, span.length() - 1,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        showQuickDownloadToast(String.format(
                                resources.getString(R.string.quick_download_complete_text),
                                record11.appName), savedFileLengthStr, span);
                    }
                    // END 快速下载
                }
                break;
            case DOWNLOAD_EVENT_RETRY:
                Bundle bundle12 = (Bundle) message.payload;
                // The retry payload is a Bundle with only a game id, so it is compared by id
                // alone, without the package check.
                int gameId = bundle12.getInt("gameId");

                if (downloadRecord != null && downloadRecord.gameId == gameId) {
                    isRetrying = true;
                    downloadRecord.errorState = 300;
                    updateDownloadButton();
                }
                break;
            case DOWNLOAD_EVENT_ERROR:
                DownloadRecord record13 = (DownloadRecord) message.payload;
                if (isSameRecord(record13)) {
                    // Copies both state codes from the event as they are and leaves isRetrying
                    // unchanged.
                    downloadRecord.downloadState = record13.downloadState;
                    downloadRecord.errorState = record13.errorState;
                    updateDownloadButton();
                }
                break;
            case DOWNLOAD_EVENT_PROGRESS_UPDATE:
                DownloadEventData d2 = (DownloadEventData) message.payload;
                if (isSameRecord(d2.downloadRecord)) {
                    isRetrying = false;
                    // Each progress tick sets state 1 with no error and the latest byte counts, so
                    // the redraw shows the byte percentage.
                    downloadRecord.downloadState = 1;
                    downloadRecord.errorState = 100;
                    downloadRecord.downloadedBytes = d2.downloadedBytes;
                    downloadRecord.fileLength = d2.fileLength;
                    updateDownloadButton();
                }
                break;
            case DELETE_DOWNLOAD_RECORD_COMPLETE:
                if (!isSameRecord((DownloadRecord) message.payload)) {
                    break;
                }
                // Keeps only the identity fields and clears isDownloading, so the button falls
                // back to the installed-package check.
                DownloadRecord newRecord = new DownloadRecord();
                newRecord.versionCode = downloadRecord.versionCode;
                newRecord.gameId = downloadRecord.gameId;
                newRecord.pkgName = downloadRecord.pkgName;
                newRecord.appName = downloadRecord.appName;
                newRecord.appUrl = downloadRecord.appUrl;
                this.downloadRecord = newRecord;
                isDownloading = false;
                updateDownloadButton();
                break;

            case GAME_DETAIL_VIEW_PAGE_CAN_SCROLL:
                JSONObject gameJson = (JSONObject) message.payload;

                if (gameJson.has("isDisable")) {
                    try {
                        // The scroll lock applies only while the first tab is shown; on other tabs
                        // the flag is ignored.
                        if (viewPager.getCurrentItem() == 0) {
                            boolean isDisable = gameJson.getBoolean("isDisable");
                            viewPager.setForceDisableTouchScroll(isDisable);
                            Logger.debug("" + isDisable, new Object[]{});
                            break;
                        }
                    } catch (JSONException e) {
                        Logger.warn(e);
                    }
                }
                break;
            case PAGE_SWITCH_TAB:
                JSONObject json = (JSONObject) message.payload;
                // A non-empty tag wins. Otherwise the index is used, and optInt gives 0 when it is
                // missing.
                String tag = json.optString("tag");
                int index = json.optInt("index");
                if (!TextUtils.isEmpty(tag)) {
                    switchTab(tag);
                } else {
                    selectTab(index);
                }
                break;
            case FOLLOW_STATE_CHANGE:
                JSONArray followdata = (JSONArray) message.payload;
                // The payload lists game ids with follow flags. Entries with no id read as -1 and
                // are skipped, and only the loaded game's entry changes the label.
                for (int i = 0; i < followdata.length(); i++) {
                    JSONObject jo = IoUtils.getJSONObject(followdata, i);
                    int gameId_ = IoUtils.getInt(jo, "gameId", -1);
                    if (gameId_ != -1 && gameId_ == gameDetail.game.getGameId()) {
                        isFollowed = IoUtils.getBoolean(jo, "isFollow");
                        followButton.setText(isFollowed ? "" : "");
                    }
                }
                break;
            case DEMO_FINISH_BEGIN_DOWNLOAD:
                // When a demo finishes it behaves exactly like a tap on the download button.
                onDownloadClick();
                break;
            default:
                super.onMessage(message);
                break;
        }
    }

    private void bindGame(Game game) {
        // A null game changes nothing. For type 1, a stored record means a download already
        // exists; otherwise a record is built from the game's own fields so later events and
        // clicks have something to compare against. The button is redrawn at the end.
        if (game != null) {
            gameType = game.getGameType();
            bindGameInfo(game);
            if (gameType == 1) {
                int gameId = game.getGameId();
                String pkgName = game.getPackageName();
                DownloadRecord downloadRecord = findDownloadRecord(gameId, pkgName);
                if (downloadRecord != null) {
                    this.downloadRecord = downloadRecord;
                    isDownloading = true;
                } else {
                    // 没有数据库对象，手动创建一个
                    this.downloadRecord = new DownloadRecord();
                    this.downloadRecord.versionCode = game.getVersionCode();
                    this.downloadRecord.gameId = gameId;
                    this.downloadRecord.pkgName = pkgName;
                    this.downloadRecord.appName = game.getGameName();

                    if (game.gpkg != null) {
                        this.downloadRecord.appUrl = game.gpkg.downUrl;
                    }

                }
            }
            String title = game.gbase.shortName;
            titleView.setText(title);
            updateDownloadButton();
        }
    }

    private DownloadRecord findDownloadRecord(int gameId, String pkgName) {
        // Combines the package record with its data-package record. Example: package 80 of 100
        // bytes plus data 20 of 50 gives 100 of 150. If the package is complete (state 3) but the
        // data package is not, the data package's state is used. The merge happens only when both
        // records exist with positive lengths; the package record, possibly null, is returned.
        DownloadRecordDao downloadRecordDao = (DownloadRecordDao) ServiceLocator
                .get(DownloadRecordDao.class);
        DownloadRecord downloadRecord1 = downloadRecordDao.queryRecord(gameId,
                pkgName);
        DownloadRecord downloadRecord2 = downloadRecordDao.queryDataPackageRecord(gameId,
                pkgName);
        if ((downloadRecord1 != null) && (downloadRecord2 != null)) {
            if ((downloadRecord1.fileLength > 0)
                    && (downloadRecord2.fileLength > 0)) {
                downloadRecord1.downloadedBytes += downloadRecord2.downloadedBytes;
                downloadRecord1.fileLength += downloadRecord2.fileLength;
                if (downloadRecord1.downloadState == 3
                        && downloadRecord2.downloadState != 3) {
                    downloadRecord1.downloadState = downloadRecord2.downloadState;
                }
            }
        }
        return downloadRecord1;
    }

    @Override
    public void onRequestFinished(Request request, Bundle resultData) {
        // A response may arrive after the screen is gone; without an activity, findView and the
        // dialogs cannot be used.
        if (getActivity() == null) { // 防止崩溃，请求回来之前可能页面被销毁了
            return;
        }
        switch (request.getRequestType()) {
            // On success the tabs are built and the break leaves the switch to hide loading and
            // show the follow tip. If the result, game or gbase is missing, the return leaves the
            // loading view on screen. Other request types only hide loading.
            case 7101: // 游戏详情
                findView(R.id.game_detail_layout_base_information).setVisibility(View.VISIBLE);
                findView(R.id.game_detail_divider).setVisibility(View.VISIBLE);
                drawer.refreshMenuSize();
                if (resultData != null) {
                    resultData.setClassLoader(GameDetail.class.getClassLoader());
                    GameDetail gameDetail = resultData.getParcelable("result");
                    // Stored before bindGame because bindGameInfo reads
                    // gameDetail.game.gbase.issimple.
                    this.gameDetail = gameDetail;
                    if (gameDetail != null && gameDetail.game != null) {
                        bindGame(gameDetail.game);
                        if (gameDetail.game.gpkg != null) {
                            this.demoPackage = gameDetail.game.gpkg.demoPackage;
                            this.orientation = gameDetail.game.gpkg.orientation;
                        }
                        if (gameDetail.game.gbase != null) {
                            isDemo = StringUtils.isNotEmpty(this.demoPackage);
                            // The demo entry is shown only when a demo package exists, the CPU and
                            // GPU are supported, the SDK is above 8 and demos are enabled; the
                            // button's current label is also checked.
                            if (isDemo && (IoUtils.isSupportedCpu() && IoUtils.isSupportedGpu()) && Build.VERSION.SDK_INT > 8) {
                                if (IoUtils.isDemoEnabled() && !"".equals(downloadProgress.getText())) {
                                    StatManager.getInstance().addStat("", "",
                                            "" + gameDetail.game.getGameId(), "");
                                    findView(R.id.play_demo_layout).setVisibility(View.VISIBLE);
                                } else {
                                    findView(R.id.play_demo_layout).setVisibility(View.GONE);
                                }
                            } else {
                                findView(R.id.play_demo_layout).setVisibility(View.GONE);
                            }
                            findView(R.id.game_detail_footer).setVisibility(View.VISIBLE);
                            // Must come after bindGame, since both opt handlers read gameDetail
                            // and statInfo.
                            handleOptAction();

                            String detailPageUrl = NavigationUtil.getHtmlRootUrl(app);

                            // Starts at 1 for the detail tab at position 0. Every later tab takes
                            // tabCount++, so positions stay contiguous. Example: gift and forum
                            // only gives positions 1 and 2 and tabCount 3.
                            tabCount = 1;
                            tabButtons = new RadioButton[5];
                            initTabButtons(); // 初始化tab

                            try {
                                pagerHelper.addTab(0, "zq_detail", "", detailPageUrl + "/game/info.html?gameId="
                                        + gameDetail.game.getGameId());

                                drawer.setAllowDispatchToWebView(true);

                                // A simple game shows gift and guide tabs only when its status
                                // flags say content exists; a full game always shows them.
                                final boolean issimple = gameDetail.game.gbase.issimple;

                                // The follow menu entry is wired only when the button is visible,
                                // so a game that cannot be followed offers no follow action in the
                                // menu.
                                if (gameDetail.game.gbase.isFollowEnable) {
                                    followButton.setVisibility(View.VISIBLE);
                                    shareHelper.followListener = this;
                                } else {
                                    followButton.setVisibility(View.INVISIBLE);
                                    shareHelper.followListener = null;
                                }

                                final GameStatus gameStatus = gameDetail.gameStatus;
                                if (gameStatus != null) {
                                    if (!issimple || gameStatus.hasKa == 1) {
                                        pagerHelper.addTab(tabCount++, "zq_gift", "", detailPageUrl
                                                + "/game/gift.html?gameId=" + gameDetail.game.getGameId()
                                        );
                                    }
                                    GameDataBase gameDataBase = gameDetail.gameDataBase;
                                    if (gameDataBase != null && !TextUtils.isEmpty(gameDataBase.dataUrl)) {
                                        pagerHelper.addTab(tabCount++, "zq_database", "", gameDataBase.dataUrl);
                                    }
                                    if (!issimple || gameStatus.hasStrategy == 1) {
                                        pagerHelper.addTab(tabCount++, "zq_strategy", "", detailPageUrl
                                                + "/game/guide.html?gameId=" + gameDetail.game.getGameId());
                                    }
                                    if (gameStatus.hasForum == 1) {
                                        final String defaultForumUrl = detailPageUrl + "/game/forum.html?gameId="
                                                + gameDetail.game.getGameId();
                                        GameForum gameForum = gameDetail.gameForum;
                                        // The forum URL from the response is used when present;
                                        // otherwise a default URL is built for the game id.
                                        final String resultForumUrl = gameForum != null ? gameForum.boardUrl
                                                : defaultForumUrl;
                                        hasForumTab = true;
                                        pagerHelper.addTab(tabCount++, "zq_forum", "", resultForumUrl);
                                    }
                                }

                            } catch (Exception e) {
                                // An error from one addTab skips the tabs after it, but the
                                // indicator layout and tab visibility below still run.
                                Logger.error(e);
                            }

                            setupTabs();

                            // With only the detail tab, the tab row is hidden.
                            if (tabCount == 1) {
                                findView(R.id.game_detail_layout_tab).setVisibility(View.GONE);
                            } else {
                                findView(R.id.game_detail_layout_tab).setVisibility(View.VISIBLE);
                            }
                            if (tabTag != null) {
                                switchTab(tabTag);
                            }

                            prepareShareData();
                            break;
                        }
                    }
                }
                return;
            default:
                break;
        }
        hideLoading();
        showFollowTip();
    }

    @Override
    public void onRequestError(Request request, Bundle resultData,
                               int errorCode, int msgCode) {
        hideLoading();

        GameViewUtils.showNetworkError(
                findView(R.id.game_detail_loading_fullscreen),
                NetworkMonitor.getNetworkType() == NetworkState.UNAVAILABLE, this);
    }

    @Override
    public void onDrawerStateChange(int oldState, int newState) {
        // State 0 hides the follow tip and shows the tab shadow; state 8 hides the shadow.
        if (newState == 0) {
            hideFollowTip();
            tabShadow.setVisibility(View.VISIBLE);
        }
        if (newState == 8) {
            tabShadow.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDrawerSlide(float openRatio, int offsetPixels) {
    }

    private void showFollowTip() {
        // Shows the tip only when the hide flag is absent and the follow button is visible with a
        // label. It does not show while the drawer is in state 0. It is placed 7dp below the
        // button's bottom edge. Example: at density 2, top 40 and height 60 give a top margin of
        // 14 + 100 = 114 pixels.
        boolean hide = BrivoViaClientApplication.getInstance().getStatDispatcher()
                .get("UCGC.game.hideFollowTip") != null;
        if (!hide && followButton.getVisibility() != View.INVISIBLE &&
                !StringUtils.isEqual("", followButton.getText().toString())) {
            if (guideToast == null || followButton == null) {
                return;
            }
            if (drawer.getDrawerState() == 0) {
                return;
            }
            int leftOffset = followButton.getLeft();
            int topOffset = followButton.getTop();
            int toastWidth = guideToast.getMeasuredWidth();
            int toastHeight = guideToast.getMeasuredHeight();
            int[] location = new int[2];
            followButton.getLocationInWindow(location);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) guideToast.getLayoutParams();
            lp.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, resources
                    .getDisplayMetrics())
                    + (followButton.getTop() + followButton.getMeasuredHeight());
            guideToast.setLayoutParams(lp);
            guideToast.setVisibility(View.VISIBLE);

        }
    }

    private void hideFollowTip() {
        if (guideToast != null) {
            guideToast.setVisibility(View.GONE);
        }
        // Stores the hide flag with a lifetime of 60*60*24*365*10 = 315,360,000, which still fits
        // in an int, so the tip stays hidden from then on.
        BrivoViaClientApplication.getInstance().getStatDispatcher()
                .put("UCGC.game.hideFollowTip", "true", 60 * 60 * 24 * 365 * 10, true);
    }

    @Override
    public boolean canUpgrade() {
        // True when the current tab is scrolled more than 5 pixels or the drawer is shown. The
        // current position must have a stored browser.
        int currentItem = viewPager.getCurrentItem();
        ScrollableBrowserTab brower = webViews.get(currentItem);
        return brower.getScrollY() > 5 || drawer.isShown();
    }

    public void showQuickDownloadToast(String content, String duration,
                                       SpannableStringBuilder builder) {
        // Needs an attached activity, since both the toast and its anchor view come from it.
        AnimationsToastInfo info = new AnimationsToastInfo(content, duration,
                1, R.drawable.toast_icon_speed,
                R.layout.toast_animation_quick_download);
        PopupToast.showToast(info, getActivity(), builder, getActivity().getWindow()
                .getDecorView());
    }

    private void showLoading() {
        // Missing views are skipped, so these helpers can be called before the loading layouts
        // exist.
        View loadingLayout = findView(R.id.game_detail_loading);
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoading() {
        View loadingLayout = findView(R.id.game_detail_loading);
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
        View errorLayout = findView(R.id.game_detail_loading_fullscreen);
        if (errorLayout != null) {
            errorLayout.setVisibility(View.GONE);
        }
    }

    private void bindGameInfo(Game game) {
        ImageView logoView = (ImageView) findView(R.id.game_detail_image_logo);
        TextView titleView = (TextView) findView(R.id.game_detail_text_game_name);
        TextView values1View = (TextView) findView(R.id.game_detail_text_game_info_1);
        TextView values2View = (TextView) findView(R.id.game_detail_text_game_info_2);
        TextView values3View = (TextView) findView(R.id.game_detail_text_game_info_3);
        View info1View = findView(R.id.game_detail_separator_1);
        View info2View = findView(R.id.game_detail_separator_2);
        RatingBar rbScore = (RatingBar) findView(R.id.game_detail_rating_score);
        RatingBar rbAwardScore = (RatingBar) findView(R.id.game_detail_rating_score_excellent);
        TextView tvAwardScore = (TextView) findView(R.id.game_detail_text_score);
        TextView tvScore = (TextView) findView(R.id.game_detail_text_score_unit);
        RelativeLayout rlExcellentLayer = (RelativeLayout) findView(R.id.game_detail_layout_base_information);
        View viewYouImage = findView(R.id.game_detail_image_excellent);
        float cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, resources
                .getDisplayMetrics());
        // Before layout the logo reports a size of 0, so it is measured with unspecified specs to
        // get a size for loading the image.
        int iconWidth = logoView.getWidth();
        int iconHeight = logoView.getHeight();
        if (iconWidth == 0 || iconHeight == 0) {
            logoView.measure(0, 0);
            iconWidth = logoView.getMeasuredWidth();
            iconHeight = logoView.getMeasuredHeight();
        }

        ImageLoader.loadImage(logoView, game.getIconUrl(), iconWidth,
                iconHeight, cornerRadius, R.drawable.default_icon_9u);
        titleView.setText(game.getGameName());
        values1View.setText(game.getCategory());
        final int gameSize = (int) game.getGameFileSize();
        // A size of zero or less hides the size text and its separator.
        if (gameSize > 0) {
            values2View.setText(formatFileSize(gameSize));
        } else {
            values2View.setVisibility(View.INVISIBLE);
            info1View.setVisibility(View.GONE);
        }
        final String optStatus = game.gbase.operationStatus;
        // Reads the field gameDetail, not the parameter, so gameDetail must already be assigned
        // when this runs.
        final boolean isSimpleGame = gameDetail.game.gbase.issimple;
        if (!TextUtils.isEmpty(optStatus) && !isSimpleGame) {
            values3View.setText(optStatus);
        } else {
            values3View.setVisibility(View.INVISIBLE);
            info2View.setVisibility(View.GONE);
        }

        Logger.debug("" + viewYouImage, new Object[]{});

        // excellent == 9 switches the header to the highlighted style: white title, tinted
        // background, a badge image and a compound icon 20 by 23 dp.
        if (game.gbase.excellent == 9) {
            rbScore.setVisibility(View.INVISIBLE);
            rbAwardScore.setVisibility(View.VISIBLE);
            titleView.setTextColor(Color.WHITE);
            int textColor2 = Color.parseColor("");
            values1View.setTextColor(textColor2);
            values2View.setTextColor(textColor2);
            values3View.setTextColor(textColor2);
            info1View.setBackgroundColor(textColor2);
            info2View.setBackgroundColor(textColor2);
            tvAwardScore.setTextColor(Color.parseColor(""));
            tvScore.setTextColor(Color.WHITE);
            rlExcellentLayer.setBackgroundColor(Color.rgb(216, 86, 58));
            viewYouImage.setVisibility(View.VISIBLE);

            Drawable drawable = resources.getDrawable(R.drawable.icon_notification_you);
            drawable.setBounds(0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, resources
                            .getDisplayMetrics()),
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 23, resources.getDisplayMetrics())
            );
            titleView.setCompoundDrawables(null, null, drawable, null);

        } else {
            rbScore.setVisibility(View.VISIBLE);
            rbAwardScore.setVisibility(View.GONE);
            titleView.setTextColor(Color.parseColor(""));
            int textColor2 = Color.parseColor("");
            values1View.setTextColor(textColor2);
            values2View.setTextColor(textColor2);
            values3View.setTextColor(textColor2);
            info1View.setBackgroundColor(textColor2);
            info2View.setBackgroundColor(textColor2);
            tvAwardScore.setTextColor(Color.rgb(250, 151, 18));
            tvScore.setTextColor(textColor2);
            rlExcellentLayer.setBackgroundColor(Color.WHITE);
            viewYouImage.setVisibility(View.GONE);
            // 普通游戏使用普通评分条显示得分
            rbAwardScore = rbScore;
        }

        // 有得分才显示
        double avr = 0;
        // Double.valueOf throws NumberFormatException on non-numeric text, and nothing in this
        // method catches it.
        if (!TextUtils.isEmpty(game.gbase.avrgScore)) {
            avr = Double.valueOf(game.gbase.avrgScore);
        }
        // A score is shown only when it is above 0; otherwise the bar is cleared and the no-score
        // text is shown.
        if (avr > 0) {
            tvAwardScore.setVisibility(View.VISIBLE);
            rbAwardScore.setRating((float) avr);
            tvAwardScore.setText(String.format("", avr));
        } else {
            rbAwardScore.setRating(0);
            tvScore.setText(resources.getString(R.string.no_average_score));
            tvAwardScore.setVisibility(View.GONE);
        }

    }

    private String formatFileSize(int fileLength) {
        // Converts bytes to megabytes by dividing by 1048576.0. Example: 5242880 bytes gives 5.0.
        return String.format("", fileLength / 1048576.0);
    }

    public void switchTab(String tag) {
        // Both selection methods delegate to TabManager, by tag or by pager position.
        pagerHelper.selectTabByTag(tag);
    }

    public void selectTab(int position) {
        pagerHelper.selectTab(position);
    }

    private void setupTabs() {

        layoutTabIndicator();
    }

    private void layoutTabIndicator() {
        // Example: a 1080-pixel screen with 3 tabs gives a tab width of 360. With a 120-pixel
        // indicator the offset is 120, so the indicator sits centred under tab 0 at a left margin
        // of 120.
        tabWidth = resources.getDisplayMetrics().widthPixels / tabCount;
        int width = resources.getDimensionPixelSize(R.dimen.nav_indicator_width_4_tab_item);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) tabIndicator.getLayoutParams();
        lp.width = width;

        tabIndicatorOffset = (tabWidth - width) / 2;
        lp.leftMargin = tabWidth * 0 + tabIndicatorOffset;
        tabIndicator.requestLayout();
    }

    private void initTabButtons() { // 初始化tab
        // Wires all five buttons to onClick and hides them; tabs are added later through
        // TabManager.
        RadioButton tabButton = tabButtons[0] = (RadioButton) findView(R.id.rbButton0);
        tabButton.setOnClickListener(this);
        tabButton = tabButtons[1] = (RadioButton) findView(R.id.rbButton1);
        tabButton.setOnClickListener(this);
        tabButton = tabButtons[2] = (RadioButton) findView(R.id.rbButton2);
        tabButton.setOnClickListener(this);
        tabButton = tabButtons[3] = (RadioButton) findView(R.id.rbButton3);
        tabButton.setOnClickListener(this);
        tabButton = tabButtons[4] = (RadioButton) findView(R.id.rbButton4);
        tabButton.setOnClickListener(this);

        tabButtons[0].setVisibility(View.GONE);
        tabButtons[1].setVisibility(View.GONE);
        tabButtons[2].setVisibility(View.GONE);
        tabButtons[3].setVisibility(View.GONE);
        tabButtons[4].setVisibility(View.GONE);
    }

    public int findTabIndexByTag(String tabTag) {
        // Returns 0 for an unknown tag, so it falls back to the first tab. tabButtons must already
        // be filled.
        for (int i = 0; i < tabButtons.length; i++) {
            if (tabTag.equals(tabButtons[i].getTag())) {
                return i;
            }
        }
        return 0;
    }

    @Override
    protected View[] getContentViews() {
        // Returns null when no browser exists; otherwise the views in key order, which assumes
        // keys run from 0 without gaps.
        View[] webViewList = null;
        if (webViews != null && webViews.size() > 0) {
            final int size = webViews.size();
            webViewList = new View[size];
            for (int i = 0; i < size; i++) {
                webViewList[i] = webViews.get(i);
            }
        }
        return webViewList;
    }

    public void prepareShareData() {
        shareInfo = new ShareParameter();

        String title2 = gameDetail.game.getGameName();
        String content = "";
        if (gameDetail.game.gpkg != null) {
            content = gameDetail.game.gpkg.description;
        }
        // Built from the game id twice. Example: game 42 gives a URL ending
        // "42.html?text=btn_kd_detail_po-1_game-42".
        String resultShareUrl = "" + gameDetail.game.getGameId() + ".html"
                + "?text=btn_kd_detail_po-1_game-" + gameDetail.game.getGameId();

        String adWord = getString(R.string.share_content_default);

        String contentUrlDefault = getString(R.string.share_content_ad_url_default);

        String imgUrl = gameDetail.game.getIconUrl();

        String iconUrl = gameDetail.game.getIconUrl();

        // Empty title and content fall back to a default title and an empty description.
        title2 = TextUtils.isEmpty(title2) ? resources.getString(R.string.share_content_title_default) : title2;
        content = TextUtils.isEmpty(content) ? "" : content;

        contentUrlDefault = TextUtils.isEmpty(contentUrlDefault) ? resources
                .getString(R.string.share_content_ad_url_default) : contentUrlDefault;
        resultShareUrl = TextUtils.isEmpty(resultShareUrl) ? resources
                .getString(R.string.share_content_share_url_default) : resultShareUrl;

        shareInfo.putParam("title", title2);

        shareInfo.putParam("content", content.replaceAll("", ""));

        shareInfo.putParam("shareUrl", resultShareUrl);

        shareInfo.putParam("imgUrl", imgUrl);

        shareInfo.putParam("iconUrl", iconUrl);

        shareInfo.putParam("adWord", adWord);

        shareInfo.putParam("adUrl", contentUrlDefault);
        shareInfo.putParam("from", "self");

        // The share statistic is tagged with the game id so shares can be counted per game.
        StatInfo statInfo = new StatInfo();
        statInfo.action = "btn_share";
        statInfo.a1 = "zq_all";
        statInfo.a2 = String.valueOf(gameDetail.game.getGameId());
        statInfo.a3 = "";

        shareInfo.setStatInfo(statInfo);
    }

    public void notifyWebViewsEvent(String event) {
        final int size = webViews.size();
        for (int index = 0; index < size; index++) {
            // Null or destroyed browsers are skipped in every broadcast loop, so a torn-down tab
            // cannot receive bridge calls.
            ScrollableBrowserTab tmp = webViews.get(index);
            if (tmp == null || tmp.isDestroyed()) {
                continue;
            }
            JsBridgeDispatcher.notifyGiftStateChanged(tmp, event);
        }
    }

    public void onUrlChanged(String title) {
    }

    public void notifyWebViewsWithParams(int event, String game, String version, String sdk) {
        final int size = webViews.size();
        for (int index = 0; index < size; index++) {
            ScrollableBrowserTab tmp = webViews.get(index);
            if (tmp == null || tmp.isDestroyed()) {
                continue;
            }
            // The first tab is skipped while it is on screen, so only background tabs hear of
            // package state changes.
            if (this.viewPager.getCurrentItem() == 0 && index == 0) { // 当前显示的详情页不通知
                continue;
            }
            JsBridgeDispatcher.notifyPackageStateChanged(tmp, event, game, version, sdk);
        }
    }

    public void onNetworkTypeChanged(NetworkState networkType) {
        // Builds the user agent again so each live tab reports the new network type.
        String ua = UserAgentBuilder.build(app);
        final int size = webViews.size();
        for (int index = 0; index < size; index++) {
            ScrollableBrowserTab tmp = webViews.get(index);
            if (tmp == null || tmp.isDestroyed()) {
                continue;
            }
            tmp.getSettings().setUserAgentString(ua);
        }
    }

    public void notifyWebViewsData(String data) {
        final int size = webViews.size();
        for (int index = 0; index < size; index++) {
            ScrollableBrowserTab tmp = webViews.get(index);
            if (tmp == null || tmp.isDestroyed()) {
                continue;
            }
            JsBridgeDispatcher.notifyFollowStateChanged(tmp, data);
        }

    }

    public void onLoginSuccess() {
    }

    public void onVisibilityChanged(boolean visible) {
    }

    @Override
    public void dispatchTabEvent(String method, String param) {
        super.dispatchTabEvent(method, param);

        final int size = webViews.size();
        for (int index = 0; index < size; index++) {
            ScrollableBrowserTab tmp = webViews.get(index);
            if (tmp == null || tmp.isDestroyed()) {
                continue;
            }

            Logger.debug("" + param, new Object[]{});
            JsBridgeDispatcher.fireEvent(tmp, method, param);
        }

        if (hasForumTab) {
            ScrollableBrowserTab tmp = webViews.get(size - 1);
            if (tmp == null || tmp.isDestroyed()) {
                return;
            }
            Logger.debug("" + param, new Object[]{});
            JsBridgeDispatcher.fireEvent(tmp, method, param);
            tmp.reload();
        }
    }

    @Override
    public void onDestroy() {
        // Each browser is detached from its parent before destroy, and destroyed ones are skipped.
        super.onDestroy();

        final int size = webViews.size();
        for (int index = 0; index < size; index++) {
            ScrollableBrowserTab tmp = webViews.get(index);
            if (tmp == null || tmp.isDestroyed()) {
                continue;
            }
            ViewGroup parent = (ViewGroup) tmp.getParent();
            if (parent != null) {
                parent.removeView(tmp);
            }
            tmp.destroy();
        }

    }

    /**
     * 统计tab点击
     */
    private void reportTabStat(String tabTag) {
        // Maps each known tab tag to its statistic action. An unknown tag leaves action null, and
        // nothing is reported.
        String action = null;
        if ("zq_detail".equals(tabTag)) {
            action = "";
        } else if ("zq_gift".equals(tabTag)) {
            action = "";
        } else if ("zq_strategy".equals(tabTag)) {
            action = "";
        } else if ("zq_forum".equals(tabTag)) {
            action = "";
        } else if ("zq_database".equals(tabTag)) {
            action = "";
        }
        if (!TextUtils.isEmpty(action)) {
            StatManager.getInstance().addStat("tab_name", action, gameId, "");
        }
    }

    public void hideKeyboard() {
        // Hides the keyboard using the pager's application window token.
        final InputMethodManager imm = (InputMethodManager) app
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(viewPager.getApplicationWindowToken(), 0);
    }

    @Override
    public void onDownload() {
        // Menu download callback: shares through the platform, but only after prepareShareData has
        // built shareInfo.
        if (shareInfo != null) {
            StatHelper.sendStatFromTask(shareInfo);
            ShareUtils.shareByPlatform(getActivity(), shareInfo);
        }
    }

    @Override
    public boolean isFollowing() {
        // Menu state comes straight from the same field the follow button uses.
        return isFollowed;
    }

    @Override
    public void onFollow() {
        // Both menu actions go through onFollowClick, which decides from isFollowed.
        onFollowClick();
    }

    @Override
    public void onUnfollow() {
        onFollowClick();
    }

}
