/*
 * Runs the app's main screen: a bottom tab bar, a top bar with a header title and a search box,
 * and a content area whose pages it swaps through the inherited switchFragment. Bottom tab clicks
 * and launch arguments go through selectTab, which updates the header and the tab check state,
 * sends stats and then switches pages. Events from the application's MessagePump arrive at
 * onMessage and update the page or the badges. The badge on the user-center tab is computed from
 * per-game JSON in shared storage, the gift and strategy click records held by the application,
 * and the account's user-center info. The discovery badge is computed from a JSON list in
 * preferences. initViews loads that data before its first badge update, and listeners are removed
 * on detach and added again on attach.
 */
package cn.brivovia.game9.biz.home;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.brivovia.game9.R;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.download2.MyGamesFragment;
import cn.brivovia.game9.biz.fragment.DialogManager;
import cn.brivovia.game9.biz.main.IndexPage;
import cn.brivovia.game9.biz.page.PageContainerLayout;
import cn.brivovia.game9.biz.popupmenu.DownloadListener;
import cn.brivovia.game9.biz.popupmenu.MenuConfig;
import cn.brivovia.game9.biz.popupmenu.UpgradeChecker;
import cn.brivovia.game9.biz.share2.ShareParameter;
import cn.brivovia.game9.biz.share2.ShareUtils;
import cn.brivovia.game9.biz.stat.StatHelper;
import cn.brivovia.game9.biz.stat.StatManager;
import cn.brivovia.game9.biz.util.GameUtil;
import cn.brivovia.game9.biz.util.NavigationUtil;
import cn.brivovia.game9.biz.util.PopupManager;
import cn.brivovia.game9.biz.webpage.CategoryRankPage;
import cn.brivovia.game9.lib.util.IoUtils;
import cn.brivovia.game9.model.parcel.recommend.RecommendKeywordInfo;
import cn.brivovia.game9.model.parcel.usercenter.UserCenterInfo;
import cn.brivovia.game9.model.parcel.usercenter.UserPrivilegeInfo;
import cn.brivovia.game9.model.parcel.usercenter.UserTaskInfo;
import cn.brivovia.game9.model.pojo.InstalledGameInfo;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.module.message.EventType;
import cn.brivovia.game9.module.message.Message2;
import cn.brivovia.game9.module.message.MessageData;
import cn.brivovia.game9.module.message.MessageListener;
import cn.brivovia.game9.module.message.MessagePump;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for its own view clicks, for the download callback of the popup menu, and for every
 * event registered in registerEvents.
 */
public class HomeView extends PageContainerLayout implements View.OnClickListener, DownloadListener, MessageListener {

    private BrivoViaClientApplication app;
    private MessagePump eventCenter;
    private RadioGroup bottomNav; // 底部导航
    private LinearLayout topNav; //顶部导航
    private TextView headerTitle;   // 头部标题
    private TextView searchText; // 编辑框

    /**
     * Set after each page switch from the new page's getPageUrl and passed to the popup menu when
     * the more button is tapped.
     */
    private String currentPageUrl;

    private int lastTabIndex = 0;

    private int lastFragmentType = 0;

    /**
     * Used by onDownload to share; while it is null, share parameters are built from the
     * application context and no share is started.
     */
    private Activity ownerActivity;

    public void setOwnerActivity(Activity ownerActivity) {
        this.ownerActivity = ownerActivity;
    }

    private ImageView storageIcon;   //仓库角标

    private ImageView discoveryFlagIcon; //发现页角标

    /**
     * Per-game info keyed by the game id as a string, such as "42". It is read by the badge check
     * and the icon-hiding handlers, and replaced by loadInstalledGameData or by an
     * UPDATE_GAME_INFO payload.
     */
    private JSONObject installedGamesJson;

    /**
     * Lazy cache from a game-id string to its InstalledGameInfo, built the first time
     * hasGameUpdate runs; package install and uninstall events only edit it once it exists.
     */
    private Map installGameMap;

    /**
     * Game id to a snapshot of that game's info string, stored when its strategy icon is cleared
     * and later compared by GameUtil.hasNewStrategy.
     */
    private JSONObject gameStatusJson;

    /**
     * Game id to the time in milliseconds when its gift icon was cleared, later compared by
     * GameUtil.hasNewGift.
     */
    private JSONObject giftTimestampJson;

    public HomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Views are built inside the constructor, so every field set in initViews is ready as soon
        // as the view exists.
        initViews();
    }

    public HomeView(Context context) {
        this(context, null);
    }

    /**
     * Order matters here: the layout must be inflated before any findViewById, and updateBadges
     * reads both icon views and the three JSON fields, so it runs after they are assigned.
     */
    private void initViews() {
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        app = BrivoViaClientApplication.getInstance();
        eventCenter = app.getEventCenter();
        // Passing this as the root attaches the main_page children directly to this layout.
        mInflater.inflate(R.layout.main_page, this);

        initBottomNav();
        topNav = (LinearLayout) findViewById(R.id.llTopNav);
        headerTitle = (TextView) findViewById(R.id.tvHeaderBarTitle);
        headerTitle.setOnClickListener(this);

        searchText = (TextView) findViewById(R.id.main_page_search_tv);
        findViewById(R.id.main_page_search_tv).setOnClickListener(this);
        findViewById(R.id.btn_search_keyword).setOnClickListener(this);
        findViewById(R.id.btnMore).setOnClickListener(this);

        findViewById(R.id.nav_logo).setOnClickListener(this);

        storageIcon = (ImageView) findViewById(R.id.ivStrageIcon);
        discoveryFlagIcon = (ImageView) findViewById(R.id.ivFlagIconDiscovery);
        loadInstalledGameData();
        initAnimation();
        updateBadges();
        registerEvents();
    }

    /**
     * Every event type listed here is delivered to onMessage, which dispatches on msg.type.
     */
    private void registerEvents() {
        eventCenter.addListener(EventType.DISCOVERY_FLAG_SHOW_STATE, this);
        eventCenter.addListener(EventType.NOTIFICATIONS_TO_SHOW_TYPE_1, this);
        eventCenter.addListener(EventType.NOTIFICATIONS_TO_SHOW_TYPE_2, this);
        eventCenter.addListener(EventType.JUMP_TO_MY_GAMES_ALL_GAMES_PAGE, this);

        eventCenter.addListener(EventType.DOWNLOAD_EVENT_PROGRESS_UPDATE, this);
        eventCenter.addListener(EventType.UPDATE_GAME_INFO, this);
        eventCenter.addListener(EventType.HIDE_STRATEGIES_MARKED_ICON, this);
        eventCenter.addListener(EventType.HIDE_GIFT_MARKED_ICON, this);
        eventCenter.addListener(EventType.PACKAGE_INSTALLED, this);
        eventCenter.addListener(EventType.PACKAGE_UNINSTALLED, this);

        eventCenter.addListener(EventType.REFRESH_CATE_KEY_WORD, this);

        eventCenter.addListener(EventType.TAB_USERCENTER_REDPOINT_STATE, this);
        eventCenter.addListener(EventType.GET_USER_INFO_COMPLETE, this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // onDetachedFromWindow drops this listener from all event types, so it is added again here
        // to keep a re-attached view receiving events.
        registerEvents();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the listener on detach keeps the pump from calling into a view that has left
        // the window.
        eventCenter.removeListenerFromAll(this);
        super.onDetachedFromWindow();
    }

    /**
     * Accepts launch arguments. Either launchmygamespage with an optional mygamesIndex, or
     * launchPageType with an optional h5Params JSON string. A null or empty Bundle does nothing.
     */
    public void setCurrentFragment(Bundle args) {
        if (args == null || args.isEmpty()) {
            return;
        }
        boolean launchMyGamesPage = args.getBoolean("launchmygamespage", false);
        Logger.debug("HomeFragment# initCurrentFragment displayMyGamesPageAsDefault " + launchMyGamesPage);
        if (launchMyGamesPage) {
            int myGameIndex = args.getInt("mygamesIndex", 0);
            Logger.debug("HomeFragment# initCurrentFragment myGameIndex " + myGameIndex);
            // For example, launchmygamespage=true with mygamesIndex=2 calls showMyGames(2), which
            // passes 2 on as args_tab_index.
            showMyGames(myGameIndex);
        } else {
            String type = args.getString("launchPageType");
            if (TextUtils.isEmpty(type)) {
                // An empty or missing page type falls back to the tab the activity restored, else
                // the home tab.
                type = restoredTabKey();
            }
            Logger.debug("HomeFragment# initCurrentFragment pageType " + type);
            String h5Params = args.getString("h5Params");

            Logger.debug("HomeFragment# initCurrentFragment h5Params " + h5Params);
            JSONObject params = null;
            // Malformed JSON is only printed, which leaves params null; the tab is still selected,
            // only without the extra query.
            if (!TextUtils.isEmpty(h5Params)) {
                try {
                    params = new JSONObject(h5Params);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            selectTab(type, params, true); // 如果等于true,强制刷新tab
        }
        // Clearing the Bundle means a later call with the same object returns at the empty check
        // instead of switching tabs again.
        args.clear();
    }

    /** The tab of the page the activity restored in the content container; "main" if none. */
    private String restoredTabKey() {
        // The cast requires the context to be a FragmentActivity; any other context throws
        // ClassCastException.
        Fragment restored = ((FragmentActivity) getContext()).getSupportFragmentManager()
                .findFragmentById(R.id.flContentContainer);
        String tag = restored == null ? null : restored.getTag();
        // The restored page's fragment tag picks the tab key; an unknown tag, or no page at all,
        // gives "main".
        if ("1003".equals(tag)) {
            return "rank";
        } else if ("1062".equals(tag)) {
            return "discovery";
        } else if ("1052".equals(tag)) {
            return "mygame";
        }
        return "main";
    }

    private Animation scaleAnimation;

    /**
     * Builds a scale from 1.0 to 1.3 around the view's center, lasting 200 ms with an overshoot
     * curve.
     */
    private void initAnimation() {
        scaleAnimation = new ScaleAnimation(1f, 1.3f, 1f, 1.3f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setInterpolator(new OvershootInterpolator());
        scaleAnimation.setDuration(200);
    }

    private void initBottomNav() {
        bottomNav = (RadioGroup) findViewById(R.id.rgBottomNav);
        bottomNav.findViewById(R.id.rbBottomHome).setOnClickListener(this);
        bottomNav.findViewById(R.id.rbBottomCategories).setOnClickListener(this);
        bottomNav.findViewById(R.id.rbBottomUserCenter).setOnClickListener(this);
        bottomNav.findViewById(R.id.rbBottomDiscovery).setOnClickListener(this);
    }

    /**
     * RadioGroup.check ignores an id that is already checked, so checking another button and
     * clearing first makes the final check of the home button register as a change.
     */
    public void selectHomeTab() {
        if (bottomNav != null) {
            bottomNav.check(R.id.rbBottomUserCenter);
            bottomNav.clearCheck();
            bottomNav.check(R.id.rbBottomHome);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            /* 刷新当前页面 */
            case R.id.nav_logo:
            case R.id.tvHeaderBarTitle:
                refreshCurrentPage();
                break;
            case R.id.btnMore:
                // Only while My Games is showing does the menu get this view as its download
                // listener, so onDownload can be triggered from that page's menu alone.
                BaseFragment currentFragment2 = getCurrentFragment();
                if (currentFragment2 != null && currentFragment2 instanceof MyGamesFragment) {
                    MenuConfig config = new MenuConfig();
                    config.downloadListener = this;
                    PopupManager.getInstance().showMenuWithSourceConfig(app, topNav, currentPageUrl, config);
                } else {
                    MenuConfig config = new MenuConfig();
                    PopupManager.getInstance().showMenuWithSourceConfig(app, topNav, currentPageUrl, config);
                }
                break;
            /* 主页搜索 */
            case R.id.main_page_search_tv:
                // Tapping the text opens the search page without jumping to results (type 1); the
                // button on the next case jumps to results (type 2).
                startSearch(false, 1);
                break;
            /* 搜索按钮 */
            case R.id.btn_search_keyword:
                startSearch(true, 2);
                break;

            /* 首页 */
            case R.id.rbBottomHome:
                selectTab("main", null, false);
                break;

            /* 分类 */
            case R.id.rbBottomCategories:
                // The category tab always adds refresh=true, which selectTab turns into the query
                // string of rank.html.
                JSONObject params = new JSONObject();
                IoUtils.put(params, "refresh", true);
                selectTab("rank", params, false);
                break;
            /* 发现*/
            case R.id.rbBottomDiscovery:
                StatManager.getInstance().addStat("tab_discovery```");
                selectTab("discovery", null, false);
                break;
            /* 我的游戏*/
            case R.id.rbBottomUserCenter:
                selectTab("mygame", null, false);
                break;
        }
    }

    /**
     * Refreshes only when the current page implements UpgradeChecker, reports canUpgrade, and is
     * one of the four tab pages; in every other case the tap does nothing.
     */
    public void refreshCurrentPage() {
        BaseFragment bf = getCurrentFragment();
        if (bf != null && bf instanceof UpgradeChecker && ((UpgradeChecker) bf).canUpgrade()) {
            if (bf.getFragmentType() == DialogManager.PAGE_MY_GAMES
                    || bf.getFragmentType() == DialogManager.PAGE_HOME
                    || bf.getFragmentType() == DialogManager.PAGE_CATEGORY_RANK
                    || bf.getFragmentType() == DialogManager.PAGE_DISCOVERY) {
                bf.refresh();
            }
        }
    }

    /**
     * Static, so every instance shares it. It is reset to a random index whenever the home or rank
     * tab is selected or the keywords are refreshed, and startSearch uses it to pick the keyword
     * that was shown.
     */
    public static int recommendKeywordIndex;

    // 根据搜索类型上报不同的Y2参数
    private void startSearch(boolean gotoSearchResultPage, int searchType) {
        ArrayList<RecommendKeywordInfo> recommendKeywordInfoList = app.getKeywords();
        RecommendKeywordInfo keyWordInfo = null;
        if (recommendKeywordInfoList.size() > 0) {
            keyWordInfo = recommendKeywordInfoList.get(recommendKeywordIndex);
            // The flag is set on the chosen entry before it is parceled, so the search page knows
            // whether to search at once.
            keyWordInfo.searchImmediately = gotoSearchResultPage;
        }

        Bundle arguments = new Bundle();
        arguments.putParcelable("recommend_keyword_info", keyWordInfo);
        ActivityLauncher.launchSubActivityWithBundle(getContext(), DialogManager.PAGE_SEARCH, arguments);
        if (gotoSearchResultPage) {
            String Y2 = "";
            switch (searchType) {
                case 1:
                    Y2 = "sy_ss"; //搜索按钮（首页，带推荐词）
                    break;
                case 2:
                    Y2 = "flbd_ss"; //搜索按钮（分类页，带推荐词）
                    break;
            }

            if (keyWordInfo != null) {
                StatManager.getInstance().addStat("btn_search", Y2, keyWordInfo.adWord, "");
                StatHelper.sendJsonStatWithExtras(null, "ad_click", "ss_mrgjc", keyWordInfo.adWord, "", String.valueOf(keyWordInfo.admId), String.valueOf(keyWordInfo.adpId));
            }
        } else {
            String Y2 = "";
            switch (searchType) {
                case 1:
                    Y2 = "sy"; //搜索按钮（首页，带推荐词）
                    break;
                case 2:
                    Y2 = "flbd"; //搜索按钮（分类页，带推荐词）
                    break;
            }

            if (keyWordInfo != null) {
                StatManager.getInstance().addStat("btn_newsearch", Y2, keyWordInfo.adWord, "");
            }
        }
    }

    /**
     * When My Games is already showing, it is only refreshed and myGameIndex is ignored; otherwise
     * the tab, header and search-bar state are set before the switch.
     */
    private void showMyGames(int myGameIndex) {
        BaseFragment currentFragment = getCurrentFragment();
        if (currentFragment != null && currentFragment instanceof MyGamesFragment) {
            currentFragment.refresh();
        } else {
            bottomNav.check(R.id.rbBottomUserCenter);
            headerTitle.setVisibility(View.VISIBLE);
            findViewById(R.id.ryEdittext).setVisibility(View.GONE);
            switchFragment(DialogManager.PAGE_MY_GAMES, myGameIndex);
        }
    }

    /**
     * The second argument is untyped: a String becomes the "url" argument, an Integer becomes
     * "args_tab_index", and null adds neither.
     */
    private void switchFragment(int fragmentType, Object indexOrUrlOrTabIndex) {
        // This check runs before the switch, so the stat task starts when leaving My Games, or
        // when switching while My Games is the current page.
        if (getCurrentFragmentType() == DialogManager.PAGE_MY_GAMES) {
            app.startStatTask();
        }
        Bundle args = new Bundle();
        if (indexOrUrlOrTabIndex != null && indexOrUrlOrTabIndex instanceof String) {
            String url = (String) indexOrUrlOrTabIndex;
            args.putString("url", url);
        }
        if (indexOrUrlOrTabIndex != null && indexOrUrlOrTabIndex instanceof Integer) {
            args.putInt("args_tab_index", (Integer) indexOrUrlOrTabIndex);
        }
        // The result is cast to BaseFragment, so the container must return a page of that type for
        // every fragmentType passed here.
        BaseFragment currentPage = (BaseFragment) super.switchFragment(fragmentType, args);
        app.saveFromWhichPage(currentPage.getClass().getName());
        currentPageUrl = currentPage.getPageUrl();
        app.saveFromWhichPage(currentPage.getClass().getName());
        // Top bar visibility depends on the new page type, so it is updated after each switch.
        updateTopNavVisibility();
    }

    public void updateTopNavVisibility() {
        // Only the home page hides the top bar; every other page shows it.
        if (getCurrentFragmentType() == DialogManager.PAGE_HOME) {
            topNav.setVisibility(View.GONE);
        } else {
            topNav.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 切换tab
     */
    private void selectTab(String tabKey, JSONObject dynamicParams, boolean forceRefresh) {
        // 首页
        if ("main".equals(tabKey)) {
            if (getCurrentFragmentType() != DialogManager.PAGE_HOME) {
                bottomNav.check(R.id.rbBottomHome);

                headerTitle.setVisibility(View.VISIBLE);
                findViewById(R.id.ryEdittext).setVisibility(View.GONE);
                StatManager.getInstance().addStat("tab_index```");
                ArrayList<RecommendKeywordInfo> recommendKeywordInfoList = app.getKeywords();
                int listLen = recommendKeywordInfoList.size();
                if (listLen > 0) {
                    // Picks an index in [0, listLen); for example, 5 keywords give 0 to 4. An
                    // ad_show stat is sent for that keyword.
                    recommendKeywordIndex = new Random().nextInt(listLen);
                    RecommendKeywordInfo keyWordInfo = recommendKeywordInfoList.get(recommendKeywordIndex);
                    StatHelper.sendJsonStatWithExtras(null, "ad_show", "ss_mrgjc",
                            keyWordInfo.adWord, "", String.valueOf(keyWordInfo.admId), String.valueOf(keyWordInfo.adpId));
                }
                switchFragment(DialogManager.PAGE_HOME, null);
                eventCenter.post(EventType.CHANGED_SLIDING_MENU_CAN_PAUSE, new MessageData(true, true), 3);
            } else {
                // 当前已经是首页
                IndexPage indexPage = (IndexPage) getCurrentFragment();
                indexPage.scrollToTop();
            }
        } else if ("rank".equals(tabKey)) {
            String query = GameUtil.buildQueryString(dynamicParams);
            String urlQuery = null;
            // 分类页面已打开过且当前不是分类页面时不传url，除非强制刷新
            if (getCurrentFragmentType() == DialogManager.PAGE_CATEGORY_RANK
                    || findFragment(DialogManager.PAGE_CATEGORY_RANK) == null || forceRefresh) {
                urlQuery = NavigationUtil.getHtmlRootUrl(BrivoViaClientApplication.getInstance()) + "/rank.html" + query;
            }

            if (getCurrentFragmentType() != DialogManager.PAGE_CATEGORY_RANK) {
                bottomNav.check(R.id.rbBottomCategories);
                headerTitle.setVisibility(View.VISIBLE);
                findViewById(R.id.ryEdittext).setVisibility(View.VISIBLE);
                StatManager.getInstance().addStat("tab_categorylist```");
                switchFragment(DialogManager.PAGE_CATEGORY_RANK, urlQuery);
            } else {
                // Reselecting the rank tab lets the page handle it through onReselected instead of
                // switching.
                CategoryRankPage categoryRankPage = (CategoryRankPage) getCurrentFragment();
                categoryRankPage.onReselected();
            }

            // This runs on both first selection and reselection. It puts the chosen keyword in
            // searchText, the box that is visible only on this tab.
            ArrayList<RecommendKeywordInfo> recommendKeywordInfoList = app.getKeywords();
            int listLen = recommendKeywordInfoList.size();
            if (listLen > 0) {
                recommendKeywordIndex = new Random().nextInt(listLen);
                RecommendKeywordInfo keyWordInfo = recommendKeywordInfoList.get(recommendKeywordIndex);
                searchText.setText(keyWordInfo.adWord);
                StatHelper.sendJsonStatWithExtras(null, "ad_show", "ss_mrgjc",
                        keyWordInfo.adWord, "", String.valueOf(keyWordInfo.admId), String.valueOf(keyWordInfo.adpId));
            }
        } else if ("discovery".equals(tabKey)) {
            // Discovery switches only when it isn't already showing; reselecting it does nothing.
            if (getCurrentFragmentType() != DialogManager.PAGE_DISCOVERY) {
                headerTitle.setVisibility(View.VISIBLE);
                findViewById(R.id.ryEdittext).setVisibility(View.GONE);
                switchFragment(DialogManager.PAGE_DISCOVERY, null);
                bottomNav.check(R.id.rbBottomDiscovery);
            }
        } else if ("mygame".equals(tabKey)) {
            if (getCurrentFragmentType() != DialogManager.PAGE_MY_GAMES) {
                // An index of -1 reaches switchFragment as an Integer, so args_tab_index is set to
                // -1.
                showMyGames(-1);
            }
        }
    }

    @Override
    public void onMessage(Message2 msg) {
        switch (msg.type) {
            case NOTIFICATIONS_TO_SHOW_TYPE_1:
                GameUtil.switchToTabPage("download_upgrade", 1, null, null);
                break;
            case NOTIFICATIONS_TO_SHOW_TYPE_2:
                // Goes straight to switchFragment, which skips the stat, keyword and header steps
                // that selectTab("main") would run.
                switchFragment(DialogManager.PAGE_HOME, null);
                bottomNav.check(R.id.rbBottomHome);
                break;
            case JUMP_TO_MY_GAMES_ALL_GAMES_PAGE:
                // 跳我的游戏页
                showMyGames(0);
                break;
            case UPDATE_GAME_INFO:
                updateGameInfo(msg);
                break;
            case HIDE_STRATEGIES_MARKED_ICON:
                hideStrategiesIcon(msg);
                break;
            case HIDE_GIFT_MARKED_ICON:
                hideGiftIcon(msg);
                break;
            case PACKAGE_UNINSTALLED:
                // Uninstall events carry an InstalledGameInfo directly, while install events carry
                // a Bundle holding one under "installed_game_info".
                InstalledGameInfo removedGameInfo = (InstalledGameInfo) msg.payload;
                if (removedGameInfo != null) {
                    // The cache is updated first, then the JSON is reloaded from storage, so the
                    // badge check sees both current.
                    removeInstalledGame(String.valueOf(removedGameInfo.gameId));
                    loadInstalledGameData();
                    updateBadges();
                }
                break;
            case PACKAGE_INSTALLED:
                Bundle installedGameBundle = (Bundle) msg.payload;
                InstalledGameInfo installedGameInfo = installedGameBundle.getParcelable("installed_game_info");
                if (installedGameInfo != null) {
                    addInstalledGame(String.valueOf(installedGameInfo.gameId), installedGameInfo);
                    loadInstalledGameData();
                    updateBadges();
                }
                break;
            case REFRESH_CATE_KEY_WORD:
                // Draws a new random keyword for the search box and then posts
                // REFRESH_SEARCH_PANEL_KEY_WORD with no data, so other listeners can update too.
                ArrayList<RecommendKeywordInfo> recommendKeywordInfoList = app.getKeywords();
                int listLen = recommendKeywordInfoList.size();
                if (listLen > 0) {
                    recommendKeywordIndex = new Random().nextInt(listLen);
                    RecommendKeywordInfo keyWordInfo = recommendKeywordInfoList.get(recommendKeywordIndex);
                    searchText.setText(keyWordInfo.adWord);
                }
                app.getEventCenter().post(EventType.REFRESH_SEARCH_PANEL_KEY_WORD, null);
                break;
            case DISCOVERY_FLAG_SHOW_STATE:
                if (hasDiscoveryFlag()) {
                    discoveryFlagIcon.setVisibility(View.VISIBLE);
                } else {
                    discoveryFlagIcon.setVisibility(View.GONE);
                }
                break;
            case TAB_USERCENTER_REDPOINT_STATE:
                updateBadges();
                break;
            case GET_USER_INFO_COMPLETE:
                updateBadges();
                break;
        }
    }

    /**
     * The payload is a game id. Only a game present in installedGamesJson is handled: its clear
     * time is recorded and saved, and its stored hasIncrKa is set to 0 and saved back. The badges
     * are recomputed in every case.
     */
    private void hideGiftIcon(Message2 msg) {
        Integer giftGameId = (Integer) msg.payload;
        try {
            if (installedGamesJson.has("" + giftGameId)) {
                giftTimestampJson.put("" + giftGameId, System.currentTimeMillis());
                app.setGiftClicked(giftTimestampJson);
                JSONObject gameinfoJson = ShareUtils.getGameInfo(app);
                // getJSONObject throws when the stored info lacks this id; the exception is logged
                // and the badges still update below.
                JSONObject giftJson = gameinfoJson.getJSONObject("" + giftGameId);
                giftJson.put("hasIncrKa", 0);
                ShareUtils.saveGameInfo(app, gameinfoJson.toString());
            }
        } catch (JSONException e) {
            Logger.error(e);
        }
        updateBadges();
    }

    /**
     * 清除攻略标记状态
     */
    private void hideStrategiesIcon(Message2 msg) {
        // The payload is a game id. For an installed game, the current info is stored as its click
        // snapshot and handed to the application, and then the badges are recomputed.
        Integer gameId = (Integer) msg.payload;
        try {
            if (installedGamesJson.has("" + gameId)) {
                JSONObject newJsonObject = installedGamesJson.getJSONObject("" + gameId);
                // Saves the game's info as it is at click time. hasGameUpdate later passes this
                // map to GameUtil.hasNewStrategy.
                gameStatusJson.put("" + gameId, newJsonObject.toString());
                app.setStrategiesClicked(gameStatusJson);
            }
        } catch (JSONException e) {
            Logger.error(e);
        }
        updateBadges();
    }

    /**
     * 更新游戏信息
     */
    private void updateGameInfo(Message2 msg) {
        // The payload is expected to be a JSON string of all game info; if parsing fails, the
        // stored info from ShareUtils is used instead.
        try {
            installedGamesJson = new JSONObject((String) msg.payload);
        } catch (JSONException e) {
            installedGamesJson = ShareUtils.getGameInfo(app);
        }
        updateBadges();
    }

    /**
     * 更新仓库角标和发现页角标
     */
    private void updateBadges() {
        // The user-center badge shows when any installed game has a new gift or strategy, or the
        // account has a pending red point.
        if (hasGameUpdate() || hasUserRedPoint()) {
            storageIcon.setVisibility(View.VISIBLE);
        } else {
            storageIcon.setVisibility(View.GONE);
        }
        if (hasDiscoveryFlag()) {
            discoveryFlagIcon.setVisibility(View.VISIBLE);
        } else {
            discoveryFlagIcon.setVisibility(View.GONE);
        }
    }

    /**
     * 用户中心红点
     */
    private boolean hasUserRedPoint() {
        // True only when logged in, user-center info is present, and either unclaimed privileges
        // exist with the privilege red point not yet clicked, or incomplete tasks exist with the
        // task red point not yet clicked.
        if (app.getAccountManager().isLoggedIn()) {
            UserCenterInfo userCenterInfo = app.getAccountManager().getUserCenterInfo();
            if (userCenterInfo != null) {
                if ((userCenterInfo.userPrivilegeInfo.unGetPrivilege > 0
                        && !UserPrivilegeInfo.redPointClicked) ||
                        (userCenterInfo.userTaskInfo.incompleteCount > 0
                                && !UserTaskInfo.redPointClicked)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 已安装的游戏是否有游戏礼包或游戏攻略更新
     */
    private boolean hasGameUpdate() {
        // Returns true at the first game that is installed and has a new gift or strategy. A game
        // missing from the installed map is passed to ShareUtils.removeGameById, so a badge check
        // can change stored data. A JSONException ends the scan and returns false.
        JSONObject gameInfo = installedGamesJson;
        if (gameInfo != null && gameInfo.length() >= 1) {
            try {
                Iterator<String> gameiIterator = gameInfo.keys();
                JSONObject singleGameInfo = null;
                while (gameiIterator.hasNext()) {
                    String gameId = gameiIterator.next();
                    singleGameInfo = gameInfo.getJSONObject(gameId);
                    // Fetched on each pass but built only once, on the first call.
                    Map installGameMap = getInstallGameMapByGameId();
                    if (installGameMap.containsKey(gameId)) {
                        // 判断攻略时间
                        if (!GameUtil.hasNewGift(giftTimestampJson, singleGameInfo, gameId)
                                && !GameUtil.hasNewStrategy(gameStatusJson, singleGameInfo, gameId)) {
                            continue;
                        } else {
                            return true;
                        }
                    } else {
                        // 游戏被卸载
                        ShareUtils.removeGameById(app, Integer.parseInt(gameId));
                    }
                }
            } catch (JSONException e) {
                Logger.error(e);
            }
        }
        return false;
    }

    /**
     * Reloads the three JSON sources from storage and the application; the installed-game map is
     * left as it is.
     */
    private void loadInstalledGameData() {
        installedGamesJson = ShareUtils.getGameInfo(app);
        gameStatusJson = app.getStrategiesClicked();
        giftTimestampJson = app.getGiftClicked();
    }

    /**
     * 获取所有已安装的游戏
     */
    private Map getInstallGameMapByGameId() {
        // Built once from the download manager's installed games. After that it is kept current
        // only by the package install and uninstall events.
        if (installGameMap == null) {
            installGameMap = new HashMap();
            List<InstalledGameInfo> gameList = (List<InstalledGameInfo>) app.getDownloadManager().getInstalledGames();
            for (InstalledGameInfo gameInfo : gameList) {
                installGameMap.put(String.valueOf(gameInfo.gameId), gameInfo);
            }
        }
        return installGameMap;
    }

    private void removeInstalledGame(String gameId) {
        if (installGameMap != null) {
            installGameMap.remove(gameId);
        }
    }

    private void addInstalledGame(String gameId, InstalledGameInfo gameInfo) {
        if (installGameMap != null) {
            installGameMap.put(gameId, gameInfo);
        }
    }

    /**
     * Reads a JSON array from preferences and returns true if any entry has effectType "1",
     * flagNum above 0 and flagType "1" or "2". For example,
     * {"effectType":1,"flagNum":3,"flagType":2} matches. A null, empty or "[]" value gives false,
     * and any parse error ends the scan and gives false.
     */
    private boolean hasDiscoveryFlag() {
        String json = BrivoViaClientApplication.getInstance().getPrefs().getString("pref_key_discovery_list", null);
        if (!"[]".equals(json) && !TextUtils.isEmpty(json)) {
            try {
                JSONArray jsonArray = new JSONArray(json);
                JSONObject jsonObject;
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObject = jsonArray.getJSONObject(i);
                    String effectType = jsonObject.get("effectType").toString();
                    int flagNum = Integer.parseInt(jsonObject.get("flagNum").toString());
                    String flagType = jsonObject.get("flagType").toString();
                    if (effectType.equals("1") && flagNum > 0 && (flagType.equals("1") || flagType.equals("2")))
                        return true;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Builds the share payload from string resources, with empty ad fields and from set to "self".
     */
    public static ShareParameter buildShareParams(Context context) {
        ShareParameter params = new ShareParameter();
        String shareTitle1 = context.getString(R.string.share_user_title);
        String shareConent = context.getString(R.string.share_user_content);
        String shareUrl = context.getString(R.string.share_content_ad_url_default);
        String shareImg = context.getString(R.string.share_image_url);
        String shareIcon = context.getString(R.string.share_icon_url);
        params.putParam("title", shareTitle1);
        //去除所有的html标签
        params.putParam("content", shareConent.replaceAll("<(.|\n)*?>", ""));
        params.putParam("shareUrl", shareUrl);
        params.putParam("adWord", "");
        params.putParam("adUrl", "");
        params.putParam("imgUrl", shareImg);
        params.putParam("iconUrl", shareIcon);
        params.putParam("from", "self");
        return params;
    }

    @Override
    public void onDownload() {
        ShareParameter params = buildShareParams(ownerActivity != null ? ownerActivity : BrivoViaClientApplication.getInstance());
        StatHelper.sendStatFromTask(params);
        if (ownerActivity != null) {
            ShareUtils.shareByPlatform(ownerActivity, params);
        }
    }
}
