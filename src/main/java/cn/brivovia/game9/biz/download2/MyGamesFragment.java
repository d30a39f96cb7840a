/*
 * Shows the user's downloaded, installed games as an expandable list under a login header and
 * keeps that list in step with app events. onCreateView builds the views once; initViews loads
 * cached JSON, traffic records and installed games, then sets an adapter. onMessage reacts to
 * install, uninstall, traffic and data-loaded events by patching rows through mGameItemMap or by
 * rebuilding the adapter from loadInstalledItems, and then calls refreshEmptyState. bindItemView
 * colours each row's gift, strategy and forum actions from the cached JSON, and onClick turns taps
 * on those actions into page launches, events and stats. loadJsonCaches must run before any row is
 * bound, because bindItemView reads the caches it fills.
 */
package cn.brivovia.game9.biz.download2;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.brivovia.game9.R;
import cn.brivovia.game9.activity.MainActivity;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.base.ui.expandable.ActionSlideExpandableListView;
import cn.brivovia.game9.biz.home.ActivityLauncher;
import cn.brivovia.game9.biz.home.BaseFragment;
import cn.brivovia.game9.biz.popupmenu.UpgradeChecker;
import cn.brivovia.game9.biz.share2.ShareUtils;
import cn.brivovia.game9.biz.stat.StatManager;
import cn.brivovia.game9.biz.util.GameUtil;
import cn.brivovia.game9.biz.util.GameViewUtils;
import cn.brivovia.game9.lib.net.NetworkMonitor;
import cn.brivovia.game9.lib.net.NetworkState;
import cn.brivovia.game9.lib.util.IoUtils;
import cn.brivovia.game9.model.db.ServiceLocator;
import cn.brivovia.game9.model.db.NetworkMonitorAppDao;
import cn.brivovia.game9.model.pojo.InstalledGameInfo;
import cn.brivovia.game9.model.pojo.NetworkMonitorApp;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.module.message.EventType;
import cn.brivovia.game9.module.message.Message2;
import cn.brivovia.game9.module.message.MessageListener;
import cn.brivovia.game9.net.dns.ApiHost;
import cn.brivovia.game9.net.request.RequestFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyGamesFragment extends BaseFragment implements View.OnClickListener, UpgradeChecker, MessageListener {
    private ActionSlideExpandableListView mListView;
    private LoginStateController mHeaderView;
    PackageManager mPackageManager;
    private View mEmptyView;
    private View mLoadingView;
    String mNetworkNoneText;
    String mPlayTimesText;
    String mPlayTimesNoneText;
    private String mUserId;
    InstalledGamesAdapter mAdapter;
    LayoutInflater mInflater;
    private JSONObject mGameInfoJson;
    private JSONObject mStrategyJson;
    private JSONObject mKaJson;
    /**
     * Source of stored per-app traffic records, read once by loadTrafficData.
     */
    private NetworkMonitorAppDao mModel;
    /**
     * Package name mapped to a NetworkMonitorApp object, not to nested JSON; the traffic handler
     * casts values back to NetworkMonitorApp.
     */
    JSONObject mTrafficJson;
    /**
     * Package name mapped to its InstalledGameItem, so events can find, change or drop a row
     * without scanning the adapter; a later put for the same package replaces the earlier item.
     */
    private Map mGameItemMap = new HashMap();
    /**
     * Package name mapped to an object holding lastPlayTime; whether it is empty decides which
     * comparator sortItems uses.
     */
    private JSONObject mLastPlayJson;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept across calls, so views and data are set up only the first time;
        // later calls only repeat the checks below.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.main_my_games_download_manager_page, container, false);
            initViews();
        }
        // A null map means the installed-games data is not ready yet. Request 1006 is sent and a
        // spinner shown, and the INSTALLED_GAMES_LOADED event later fills the list.
        boolean flag = app.getDownloadManager().getDownloadedInstalledGames() != null;
        if (!flag) {
            app.getRequestSender().execute(RequestFactory.createEmptyRequest1006(), app);
            showLoading();
        }
        if (app.getAccountManager().isLoggedIn()) {
            BrivoViaClientApplication.getInstance().getRequestSender().execute(RequestFactory.createCombineAllRequest(), null);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void initViews() {
        mModel = (NetworkMonitorAppDao) ServiceLocator.get(NetworkMonitorAppDao.class);
        // The header must be added before setAdapter, which follows further down.
        mListView = (ActionSlideExpandableListView) findView(R.id.lvDownloaded);
        mHeaderView = new LoginStateController(getActivity());
        mListView.addHeaderView(mHeaderView.getHeaderView());
        mInflater = LayoutInflater.from(getActivity());
        mPackageManager = app.getPackageManager();
        // Fills the game info, strategy and gift caches that bindItemView reads when rows are
        // drawn.
        loadJsonCaches();
        mEmptyView = findView(R.id.tvEmptyListNotice);
        TextView tvEmptyListNotice = (TextView) mEmptyView.findViewById(R.id.tips);
        tvEmptyListNotice.setText(R.string.mygame_empty_tips_play_games);
        mLoadingView = findView(R.id.loading);
        // Read before loadInstalledItems, which uses it to set play times and the new flag.
        mLastPlayJson = GameUtil.getPlayGameSortInfo();
        mPlayTimesText = app.getString(R.string.mygame_menu_play_times);
        mPlayTimesNoneText = app.getString(R.string.mygame_menu_play_times_none);
        mNetworkNoneText = app.getString(R.string.mygame_menu_network_monitor_none);
        mUserId = ApiHost.getInstance().getDefaultHost();
        loadTrafficData();
        List downloadedItems = loadInstalledItems();
        // Null means the data is not ready, so the spinner stays and an empty adapter holds the
        // place until a load event rebuilds it.
        if (downloadedItems != null) {
            mAdapter = new InstalledGamesAdapter(this, downloadedItems);
            mListView.setAdapter(mAdapter);
            refreshEmptyState();
            GameViewUtils.toggleLoading(mLoadingView, false);
        } else {
            mAdapter = new InstalledGamesAdapter(this, new ArrayList());
            mListView.setAdapter(mAdapter);
        }
    }

    /**
     * Each event added here has a matching removal in unregisterEvents; both lists must change
     * together or the fragment keeps getting messages after it goes away.
     */
    @Override
    protected void registerEvents() {
        super.registerEvents();
        eventCenter.addListener(EventType.PACKAGE_INSTALLED, this);
        eventCenter.addListener(EventType.PACKAGE_START_SILENT_INSTALL, this);
        eventCenter.addListener(EventType.PACKAGE_UNINSTALLED, this);
        eventCenter.addListener(EventType.NETWORK_MONITOR_USE_TRAFFIC_DATA, this);
        eventCenter.addListener(EventType.UPDATE_GAME_INFO, this);
        eventCenter.addListener(EventType.INSTALLED_GAMES_LOADED, this);
        eventCenter.addListener(EventType.GAMES_INFO_FOR_INSTALLED_GAMES_LOADED, this);
        eventCenter.addListener(EventType.GAME_ID_FOR_INSTALLED_GAMES_LOADED_FAILD, this);
    }

    @Override
    protected void unregisterEvents() {
        super.unregisterEvents();
        eventCenter.removeListener(EventType.PACKAGE_INSTALLED, this);
        eventCenter.removeListener(EventType.PACKAGE_START_SILENT_INSTALL, this);
        eventCenter.removeListener(EventType.PACKAGE_UNINSTALLED, this);
        eventCenter.removeListener(EventType.NETWORK_MONITOR_USE_TRAFFIC_DATA, this);
        eventCenter.removeListener(EventType.UPDATE_GAME_INFO, this);
        eventCenter.removeListener(EventType.INSTALLED_GAMES_LOADED, this);
        eventCenter.removeListener(EventType.GAMES_INFO_FOR_INSTALLED_GAMES_LOADED, this);
        eventCenter.removeListener(EventType.GAME_ID_FOR_INSTALLED_GAMES_LOADED_FAILD, this);
        // The header holds listeners of its own, so they are detached here as well.
        if (mHeaderView != null) {
            mHeaderView.unregisterListeners();
        }
    }

    private void loadTrafficData() {
        mTrafficJson = new JSONObject();
        List list = mModel.queryAll();
        if (list != null) {
            try {
                NetworkMonitorApp networkMonitorApp;
                // The update clause runs after the body, so each row is fetched and then stored
                // under its package name. A JSONException stops the loop, and the rows not yet
                // read are left out.
                for (Iterator iterator = list.iterator(); iterator.hasNext(); mTrafficJson.put(networkMonitorApp.pkgName, networkMonitorApp))
                    networkMonitorApp = (NetworkMonitorApp) iterator.next();
            } catch (JSONException jsonexception) {
                Logger.error(jsonexception);
            }
        }
    }

    /**
     * Returns null when game id info or the installed-games map is missing, and otherwise a sorted
     * list of the installed packages that the download manager counts as downloaded. For each kept
     * game it copies lastPlayTime from mLastPlayJson. It marks the item new when that time is 0
     * and the first install is within one week, and it records the item in mGameItemMap.
     */
    private List loadInstalledItems() {
        List installedGamesList = null;
        List downloadedItems = new ArrayList();
        if (ShareUtils.getGameIdInfo() != null) {
            Map downloadedInstalledGames = app.getDownloadManager().getDownloadedInstalledGames();
            if (downloadedInstalledGames != null) {
                installedGamesList = new ArrayList();
                installedGamesList.addAll(downloadedInstalledGames.values());
                Iterator iterator = installedGamesList.iterator();
                while (iterator.hasNext()) {
                    InstalledGameInfo gameInfo = (InstalledGameInfo) iterator.next();
                    // Installed packages the download manager did not download are skipped and
                    // never get a row.
                    if (app.getDownloadManager().isDownloadedGame(gameInfo.packageName)) {
                        InstalledGameItem item = new InstalledGameItem(this, gameInfo);
                        if (mLastPlayJson.has(gameInfo.packageName)) {
                            try {
                                JSONObject json = mLastPlayJson.getJSONObject(gameInfo.packageName);
                                if (json.has("lastPlayTime")) {
                                    long lastPlayTime = json.getLong("lastPlayTime");
                                    item.playTime = lastPlayTime;
                                    if (lastPlayTime == 0 && IoUtils.isWithinOneWeek(gameInfo.firstInstallTime)) {
                                        item.isNew = true;
                                    }
                                }
                            } catch (JSONException e) {
                                Logger.error(e);
                            }
                        }
                        downloadedItems.add(item);
                        mGameItemMap.put(gameInfo.packageName, item);
                    }
                }
                sortItems(downloadedItems);
                installedGamesList = downloadedItems;
            }
        }
        return installedGamesList;
    }

    /**
     * With play history present, items go in recent-play order; otherwise they go by update time,
     * newest first. The list is sorted in place.
     */
    private void sortItems(List list) {
        if (mLastPlayJson != null && mLastPlayJson.length() > 0)
            Collections.sort(list, new RecentPlayComparator(this));
        else
            Collections.sort(list, new UpdateTimeComparator(this));
    }

    private void refreshEmptyState() {
        // Layout params are fixed first, so the list's height matches the item count before the
        // empty notice is shown or hidden.
        updateListLayoutParams();
        if (mAdapter.getCount() > 0) {
            mEmptyView.setVisibility(View.GONE);
            return;
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
            return;
        }
    }

    /**
     * -1 and -2 are MATCH_PARENT and WRAP_CONTENT. An empty list wraps its content and a non-empty
     * one fills its parent. New params are set only when the height differs, which avoids a new
     * layout on every call.
     */
    final void updateListLayoutParams() {
        if (mAdapter.getCount() == 0) {
            if (mListView.getLayoutParams().height != -2) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
                mListView.setLayoutParams(params);
            }
        } else if (mListView.getLayoutParams().height != -1) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);
            mListView.setLayoutParams(params);
        }
    }

    @Override
    public void onMessage(Message2 message) {
        switch (message.type) {
            case PACKAGE_INSTALLED: {
                // The payload is a Bundle carrying the InstalledGameInfo under
                // "installed_game_info"; packages the download manager did not download are
                // ignored.
                InstalledGameInfo gameInfo = (InstalledGameInfo) ((Bundle) message.payload).getParcelable("installed_game_info");
                if (app.getDownloadManager().isDownloadedGame(gameInfo.packageName)) {
                    if (mGameItemMap.containsKey(gameInfo.packageName)) {
                        InstalledGameItem item = (InstalledGameItem) mGameItemMap.get(gameInfo.packageName);
                        // A known package is changed only when the new versionCode is higher, so
                        // the row shows the upgrade and gets marked new. A reinstall of the same
                        // version changes nothing.
                        if (gameInfo.versionCode > item.gameInfo.versionCode) {
                            item.gameInfo = gameInfo;
                            item.isNew = true;
                        }
                    } else {
                        InstalledGameItem newItem = new InstalledGameItem(this, gameInfo);
                        newItem.isNew = true;
                        // A new row goes to the top at index 0 and is not re-sorted here.
                        mAdapter.addItem(0, newItem);
                        mGameItemMap.put(gameInfo.packageName, newItem);
                    }
                    mGameInfoJson = ShareUtils.getGameInfo(app);
                    mAdapter.notifyDataSetChanged();
                    mLastPlayJson = GameUtil.getPlayGameSortInfo();
                    refreshEmptyState();
                }
                break;
            }
            case PACKAGE_UNINSTALLED: {
                // Unlike the install event, this payload is the InstalledGameInfo itself, not a
                // Bundle.
                String str = ((InstalledGameInfo) message.payload).packageName;
                if (mTrafficJson != null && mTrafficJson.has(str))
                    mTrafficJson.remove(str);
                InstalledGameItem installedGameItem = (InstalledGameItem) mGameItemMap.get(str);
                if (installedGameItem != null) {
                    // Clears gameInfo before the row leaves the adapter; the expanded action panel
                    // is then collapsed so it does not stay open for a row that is gone.
                    installedGameItem.gameInfo = null;
                    mAdapter.removeItem(installedGameItem);
                    mListView.collapse();
                    mGameItemMap.remove(str);
                    mAdapter.notifyDataSetChanged();
                    refreshEmptyState();
                }
                break;
            }
            case UPDATE_GAME_INFO: {
                // Caches are reloaded before the items, so the new adapter binds rows against
                // fresh game info.
                loadJsonCaches();
                List updateItems = loadInstalledItems();
                mAdapter = new InstalledGamesAdapter(this, updateItems);
                mListView.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
                refreshEmptyState();
                break;
            }
            case INSTALLED_GAMES_LOADED: {
                List downloadedItems = loadInstalledItems();
                mAdapter = new InstalledGamesAdapter(this, downloadedItems);
                mListView.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
                refreshEmptyState();
                GameViewUtils.toggleLoading(mLoadingView, false);
                break;
            }
            case GAMES_INFO_FOR_INSTALLED_GAMES_LOADED: {
                Logger.debug("", new Object[0]);
                List gameInfos = loadInstalledItems();
                mAdapter = new InstalledGamesAdapter(this, gameInfos);
                mListView.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
                refreshEmptyState();
                GameViewUtils.toggleLoading(mLoadingView, false);
                break;
            }
            case GAME_ID_FOR_INSTALLED_GAMES_LOADED_FAILD:
                // The flag is true when there is no network. Passing this fragment as the listener
                // lets a tap on the loading view reach onClick, which resends request 1006.
                GameViewUtils.showNetworkError(mLoadingView, NetworkMonitor.getNetworkType() == NetworkState.UNAVAILABLE, this);
                break;
            case NETWORK_MONITOR_USE_TRAFFIC_DATA: {
                Bundle bundle = (Bundle) message.payload;
                Logger.debug("" + bundle, new Object[0]);
                String pkgName = bundle.getString("pkgName");
                long wifi = bundle.getLong("wifi");
                // Traffic other than wifi is stored in the gprs field of the record.
                long otherTraffic = bundle.getLong("");
                long startTime = bundle.getLong("startTime");
                long endTime = bundle.getLong("endTime");
                try {
                    if (mTrafficJson != null)
                        if (mTrafficJson.has(pkgName)) {
                            NetworkMonitorApp monitor = (NetworkMonitorApp) mTrafficJson.get(pkgName);
                            monitor.wifi = wifi;
                            monitor.gprs = otherTraffic;
                            monitor.startTime = startTime;
                            monitor.endTime = endTime;
                        } else {
                            NetworkMonitorApp monitor = new NetworkMonitorApp(pkgName, wifi, otherTraffic, startTime, endTime);
                            mTrafficJson.put(pkgName, monitor);
                        }
                    InstalledGameItem installedGameItem = (InstalledGameItem) mGameItemMap.get(pkgName);
                    // A traffic report counts as a play session, so the row stops being new and
                    // takes endTime as its play time. The adapter's own list is then re-sorted in
                    // place, which can move the row up.
                    if (installedGameItem != null) {
                        installedGameItem.isNew = false;
                        installedGameItem.playTime = endTime;
                        mLastPlayJson = GameUtil.getPlayGameSortInfo();
                        sortItems(mAdapter.getItems());
                    }
                    mAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    Logger.error(e);
                }
                break;
            }
            default:
                break;
        }
    }

    public void showLoading() {
        GameViewUtils.toggleLoading(mLoadingView, true);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // The loading view doubles as a retry button after a network error.
        if (viewId == R.id.loading) {
            GameViewUtils.toggleLoading(mLoadingView, true);
            app.getRequestSender().execute(RequestFactory.createEmptyRequest1006(), app);
        } else {
            // Action buttons carry their row's view holder as a tag, and its position picks the
            // item from the adapter.
            InstalledGameViewHolder tag = (InstalledGameViewHolder) view.getTag();
            if (tag != null) {
                InstalledGameItem item = (InstalledGameItem) mAdapter.getItem(tag.position);
                switch (viewId) {
                    default:
                        break;

                    case R.id.btnItemButton: {
                        if (item != null) {
                            int gameId = item.gameInfo.gameId;
                            // The game is started through a LAUNCH_APP event rather than started
                            // here; the stat records the game id, a backtick and the formatted
                            // time.
                            app.getEventCenter().post(EventType.LAUNCH_APP, item.gameInfo.packageName, 3);
                            SimpleDateFormat formatter = new SimpleDateFormat("");
                            Date currentDate = new Date(System.currentTimeMillis());
                            StatManager.getInstance().addStat("" + gameId + "`" + formatter.format(currentDate));
                        }
                        break;
                    }

                    case R.id.launch1: {
                        // gameId stays -1 when the item has no game info, and that value goes into
                        // the detail page URL.
                        int gameId = -1;
                        if (item.gameInfo != null) {
                            gameId = item.gameInfo.gameId;
                        }
                        // The URL is built from the local HTML directory and then passed through
                        // the app's URL mapping before the sub-activity opens.
                        String url = "" + app.getHtmlDirPath() + "/game/detail.html?gameId=" + gameId;
                        Logger.debug("", url);
                        url = app.getUrlMapping().resolve(url);
                        ActivityLauncher.launchSubActivityWithExtra(getActivity(), 1006, "url", url);
                        break;
                    }
                    case R.id.launch2: {
                        String url;
                        int gameId = -1;
                        String gameName = null;
                        if (item.gameInfo != null) {
                            gameId = item.gameInfo.gameId;
                            gameName = item.gameInfo.gameName;
                        }
                        // Opening the gift tab clears the gift badge and posts an event to hide it
                        // elsewhere. The "more" badge is hidden only when the strategy badge is
                        // also gone, matching bindItemView, which shows it when either badge is
                        // on.
                        if (tag.giftMark.getVisibility() == View.VISIBLE) {
                            tag.giftMark.setVisibility(View.GONE);
                            app.getEventCenter().post(EventType.HIDE_GIFT_MARKED_ICON, gameId, 3);
                            if (tag.strategyMark.getVisibility() == View.GONE) {
                                tag.moreMark.setVisibility(View.GONE);
                            }
                        }
                        url = "" + app.getHtmlDirPath() + "/game/detail.html?gameId=" + gameId + "&tabTag=zq_gift";
                        Logger.debug("", url);
                        url = app.getUrlMapping().resolve(url);
                        Logger.debug("", url);
                        ActivityLauncher.launchSubActivityWithExtra(getActivity(), 1006, "url", url);
                        String stats_name = "" + gameId + "`";
                        StatManager.getInstance().addStat(stats_name);
                        break;
                    }
                    case R.id.launch3: {
                        String url;
                        int gameId = item.gameInfo.gameId;
                        // Same badge rule as the gift case, with the roles of the strategy and
                        // gift badges swapped.
                        if (tag.strategyMark.getVisibility() == View.VISIBLE) {
                            tag.strategyMark.setVisibility(View.GONE);
                            app.getEventCenter().post(EventType.HIDE_STRATEGIES_MARKED_ICON, gameId, 3);
                            if (tag.giftMark.getVisibility() == View.GONE) {
                                tag.moreMark.setVisibility(View.GONE);
                            }
                        }
                        url = "" + app.getHtmlDirPath() + "/game/detail.html?gameId=" + gameId + "&tabTag=zq_strategy";
                        Logger.debug("", url);
                        url = app.getUrlMapping().resolve(url);
                        ActivityLauncher.launchSubActivityWithExtra(getActivity(), 1006, "url", url);
                        String stats_name = "" + gameId + "`";
                        StatManager.getInstance().addStat(stats_name);
                        break;
                    }
                    case R.id.launch4: {
                        int gameId;
                        gameId = item.gameInfo.gameId;
                        String url = "" + app.getHtmlDirPath() + "/game/detail.html?gameId=" + gameId + "&tabTag=zq_forum";
                        Logger.debug("", url);
                        url = app.getUrlMapping().resolve(url);
                        ActivityLauncher.launchSubActivityWithExtra(getActivity(), 1006, "url", url);
                        String stats_name = "" + gameId + "`";
                        StatManager.getInstance().addStat(stats_name);
                        break;
                    }
                    case R.id.launch5: {
                        int gameId = -1;
                        if (item.gameInfo != null) {
                            gameId = item.gameInfo.gameId;
                        }
                        // Uninstall is only requested through an event, and only when a package
                        // name is known. The row is removed later, when PACKAGE_UNINSTALLED
                        // arrives.
                        if (item.gameInfo != null && item.gameInfo.packageName != null) {
                            app.getEventCenter().post(EventType.UNINSTALL_APP, item.gameInfo.packageName, 3);
                        }
                        String stats_name = "" + gameId + "`";
                        StatManager.getInstance().addStat(stats_name);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Converts a past timestamp in milliseconds to a "time ago" text. Times in the future or now
     * give an empty string, and up to 60 seconds gives the fixed text. Above that the count passed
     * on is minutes, hours, days, 30-day months or 365-day years. For example, 5400 seconds ago is
     * under 86400, so 5400 / 3600 = 1 hour is passed on.
     */
    public String formatTimeAgo(long val) {
        long diffValue = System.currentTimeMillis() - val;
        String result = "";
        if (diffValue > 0) {
            diffValue = diffValue / 1000L;
            if (diffValue <= 60L) {
                result = "刚刚";
            } else if (diffValue < 3600L) {
                result = String.format("", diffValue / 60L);
            } else if (diffValue < 86400L) {
                result = String.format("", diffValue / 3600L);
            } else if (diffValue < 2592000L) {
                result = String.format("", diffValue / 86400L);
            } else if (diffValue < 31536000L) {
                result = String.format("", diffValue / 2592000L);
            } else {
                result = String.format("", diffValue / 31536000L);
            }
        }
        return result;
    }

    @Override
    public boolean canUpgrade() {

        // An empty or missing list counts as not scrolled.
        if (mListView == null || mListView.getChildCount() == 0) {
            return false;
        }
        View v = mListView.getChildAt(0);
        int scrollItem = mListView.getFirstVisiblePosition();
        // Estimates the scroll offset as the rows above times the first child's height, minus that
        // child's top. For example, position 0 with top -10 gives 10, which is over 5 and so
        // returns true. The estimate assumes rows of equal height.
        int scrollY = scrollItem * v.getHeight() - v.getTop();
        if (scrollY > 5) {
            return true;
        }
        return false;
    }

    @Override
    public void scrollToTop() {
        super.scrollToTop();
        // Jumps only while the page is active, so a hidden page keeps its position.
        if (isActive()) {
            mListView.setSelection(0);
        }
    }

    /**
     * Returns this game's status object from the game info cache, keyed by the game id as a
     * string. When the cache, the game info or the key is missing it returns a new empty object,
     * so every flag read from it falls back to its default.
     */
    private JSONObject getGameStatusJson(InstalledGameItem item) {
        JSONObject gameInfo = new JSONObject();
        if (mGameInfoJson != null && item.gameInfo != null) {
            String gameId = String.valueOf(item.gameInfo.gameId);
            if (mGameInfoJson.has(gameId)) {
                try {
                    gameInfo = mGameInfoJson.getJSONObject(gameId);
                } catch (JSONException e) {
                    Logger.error(e);
                }
            }
        }
        return gameInfo;
    }

    void bindItemView(InstalledGameViewHolder item, InstalledGameItem installedGameItem) {
        boolean kaUpdated = false;
        boolean strategiesUpdated = false;
        String gameId = String.valueOf(installedGameItem.gameInfo.gameId);
        // Only a positive game id has a detail page, so the detail action is turned off for 0 or
        // negative ids.
        if (installedGameItem.gameInfo.gameId > 0) {
            item.launchDetail.setEnabled(true);
            item.detailIcon.setEnabled(true);
            item.detailLabel.setEnabled(true);
        } else {
            item.launchDetail.setEnabled(false);
            item.detailIcon.setEnabled(false);
            item.detailLabel.setEnabled(false);
        }

        JSONObject jsonObject = getGameStatusJson(installedGameItem);
        //豪礼
        if (IoUtils.getInt(jsonObject, "hasKa", 0) == 1) {
            item.launchGift.setEnabled(true);
            item.giftIcon.setEnabled(true);
            item.giftLabel.setEnabled(true);
            item.giftIndicator.setVisibility(View.VISIBLE);

            //检查是否有新增的可领取礼包
            kaUpdated = GameUtil.hasNewGift(mKaJson, jsonObject, gameId);
            if (kaUpdated) {
                item.giftMark.setVisibility(View.VISIBLE);//显示更多视图中豪礼标记图标
            } else {
                item.giftMark.setVisibility(View.GONE);
            }

        } else {
            item.launchGift.setEnabled(false);
            item.giftIcon.setEnabled(false);
            item.giftLabel.setEnabled(false);
            item.giftIndicator.setVisibility(View.GONE);
            item.giftMark.setVisibility(View.GONE);//隐藏更多视图中豪礼标记图标
        }

        //攻略
        if (IoUtils.getInt(jsonObject, "hasStrategy", 0) == 1) {
            item.launchStrategies.setEnabled(true);
            item.strategyIcon.setEnabled(true);
            item.strategyLabel.setEnabled(true);

            boolean updated;
            try {
                updated = GameUtil.hasNewStrategy(mStrategyJson, jsonObject, gameId);
                if (updated) {
                    //显示攻略图标上的标记
                    item.strategyMark.setVisibility(View.VISIBLE);
                    strategiesUpdated = true;
                } else {
                    item.strategyMark.setVisibility(View.GONE);
                    strategiesUpdated = false;
                }
            } catch (Exception e) {
                Logger.warn(e);
            }

        } else {
            item.launchStrategies.setEnabled(false);
            item.strategyIcon.setEnabled(false);
            item.strategyLabel.setEnabled(false);
            item.moreMark.setVisibility(View.GONE);//隐藏更多视图下的攻略徽章图标
            item.strategyMark.setVisibility(View.GONE);//隐藏攻略图标上的标记
            strategiesUpdated = false;
        }

        //讨论
        if (IoUtils.getInt(jsonObject, "hasForum", 0) == 1) {
            item.launchForum.setEnabled(true);
            item.forumIcon.setEnabled(true);
            item.forumLabel.setEnabled(true);
        } else {
            item.launchForum.setEnabled(false);
            item.forumIcon.setEnabled(false);
            item.forumLabel.setEnabled(false);
        }

        // The "more" badge depends only on the two new-content flags. This final step sets it
        // whatever the earlier branches did.
        if (kaUpdated || strategiesUpdated) {
            item.moreMark.setVisibility(View.VISIBLE);
        } else {
            item.moreMark.setVisibility(View.GONE);
        }
    }

    /**
     * Reads all three caches again. It runs from initViews and on UPDATE_GAME_INFO, so badges show
     * click state as of the last reload.
     */
    private void loadJsonCaches() {
        mGameInfoJson = ShareUtils.getGameInfo(app);
        mStrategyJson = app.getStrategiesClicked();
        mKaJson = app.getGiftClicked();
    }

    public String getPageName() {
        return "";
    }

    @Override
    public void onPageHidden() {
        super.onPageHidden();
        ((MainActivity) getActivity()).refreshFragment();
        if (mHeaderView != null) {
            mHeaderView.onRefreshSignal(null);
        }
    }
}
