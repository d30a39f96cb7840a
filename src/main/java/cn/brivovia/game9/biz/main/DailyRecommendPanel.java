/*
 * Home-page panel listing one recommended game under a header, with download and install controls
 * drawn by a DownloadManagerAdapter. A change in load state hands work to a
 * DailyRecommendRefresher through the thread pool. showRecommend then wraps the game field into a
 * GameEntry, keys it in gameMap, prepares its download state and posts a DailyRecommendListUpdater
 * with the new entries. Download and package events that registerDownloadListeners subscribed to
 * arrive in onMessage, and each one is passed to a DailyRecommendUpdateTask on the pool. A tap on
 * the header opens the full recommendation page; a tap on a row reports the game click.
 */
package cn.brivovia.game9.biz.main;

import android.content.Context;
import android.content.res.Resources;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import cn.brivovia.game9.R;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.base.ui.CustomListView;
import cn.brivovia.game9.biz.download.item.DownloadManagerAdapter;
import cn.brivovia.game9.biz.download.item.GameEntry;
import cn.brivovia.game9.biz.main.common.ViewPanel;
import cn.brivovia.game9.biz.stat.StatHelper;
import cn.brivovia.game9.biz.stat.StatManager;
import cn.brivovia.game9.biz.util.GameUtil;
import cn.brivovia.game9.biz.util.GameViewUtils;
import cn.brivovia.game9.lib.thread.ThreadPools;
import cn.brivovia.game9.lib.util.IoUtils;
import cn.brivovia.game9.model.parcel.game.base.AdStatInfo;
import cn.brivovia.game9.model.parcel.game.base.Game;
import cn.brivovia.game9.model.parcel.home.AdItem;
import cn.brivovia.game9.module.download.DownloadActionHelper;
import cn.brivovia.game9.module.message.Message2;
import cn.brivovia.game9.module.message.EventType;
import cn.brivovia.game9.module.message.MessagePump;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DailyRecommendPanel extends ViewPanel implements View.OnClickListener, AdapterView.OnItemClickListener, MessageListener,
        cn.brivovia.game9.module.message.MessageListener {
    private Resources resources;
    CustomListView listView;
    DownloadManagerAdapter adapter;
    private View headerView;
    Game game;
    private List recommendList;
    /**
     * Maps a key joined from game id and package name to its GameEntry; showRecommend replaces the
     * whole map rather than adding to it.
     */
    Map gameMap = new HashMap();

    public DailyRecommendPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView();
    }

    private void initView() {
        this.inflater.inflate(R.layout.home_page_game_recommend_game_panel, this);
        this.resources = this.getResources();
        this.headerView = this.findViewById(R.id.headerLayout);
        GameViewUtils.bindHeader(this.headerView, this.resources.getString(R.string.daily_boutique), null, null, null);
        this.headerView.setOnClickListener(this);
        this.listView = (CustomListView) this.findViewById(R.id.lvDownloadedForHomePage);
        this.listView.setOnItemClickListener(this);
        // The adapter starts with the item list from GameViewUtils.createItemList(1) and reports
        // its rows under the index/mrjp stat fields with source tag sy_mrjp.
        this.adapter = new DownloadManagerAdapter(GameViewUtils.createItemList(1), this.context);
        this.adapter.setType(DownloadManagerAdapter.TYPE_INSTALLED);
        this.adapter.setStatParams("index", "mrjp", 2);
        this.adapter.setSourceTag("sy_mrjp");
        this.listView.setAdapter(this.adapter);
    }

    /**
     * Subscribes this panel to each download and package event type listed, so those messages
     * reach onMessage(Message2).
     */
    final void registerDownloadListeners() {
        MessagePump eventCenter = BrivoViaClientApplication.getInstance().getEventCenter();
        eventCenter.addListener(EventType.DOWNLOAD_EVENT_PREPARE, this);
        eventCenter.addListener(EventType.DOWNLOAD_EVENT_RECEIVE_FILE_LENGTH, this);
        eventCenter.addListener(EventType.DOWNLOAD_EVENT_PAUSE, this);
        eventCenter.addListener(EventType.DOWNLOAD_EVENT_RESUME, this);
        eventCenter.addListener(EventType.DOWNLOAD_EVENT_CANCEL, this);
        eventCenter.addListener(EventType.DOWNLOAD_EVENT_COMPLETE, this);
        eventCenter.addListener(EventType.DOWNLOAD_EVENT_ERROR, this);
        eventCenter.addListener(EventType.DOWNLOAD_EVENT_PROGRESS_UPDATE, this);
        eventCenter.addListener(EventType.DOWNLOAD_EVENT_PENDING, this);
        eventCenter.addListener(EventType.DELETE_DOWNLOAD_RECORD_COMPLETE, this);
        eventCenter.addListener(EventType.PACKAGE_INSTALLED, this);
        eventCenter.addListener(EventType.PACKAGE_UNINSTALLED, this);
        eventCenter.addListener(EventType.PACKAGE_START_SILENT_INSTALL, this);
        eventCenter.addListener(EventType.PACKAGE_START_EXTRACTING_DATA_PACKAGE, this);
        eventCenter.addListener(EventType.PACKAGE_EXTRACTING_DATA_PACKAGE, this);
        eventCenter.addListener(EventType.PACKAGE_CLEAR_INSTALLING_OR_EXTRACTING_STATE, this);
        eventCenter.addListener(EventType.DOWNLOAD_EVENT_RETRY, this);
        eventCenter.addListener(EventType.DOWNLOAD_EVENT_QUEUE, this);
        eventCenter.addListener(EventType.DOWNLOAD_EVENT_STOP, this);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.headerLayout:
                JSONObject params = new JSONObject();
                // The dailyRecommend page opens in the common tab at index 0 with a type parameter
                // of 400. The click is counted twice: once through StatManager and once as field
                // value 1.
                IoUtils.put(params, "type", 400);
                GameUtil.switchToTabPage("common", 0, "/dailyRecommend.html", params);
                StatManager.getInstance().addStat("btn_getmore`sy_mrjp``");
                StatHelper.sendStatFields("index", "mrjp", null, null, "1");
                break;
            default:
                break;
        }

    }

    @Override
    public void onLoadStateChanged(int state) {
        // Every load-state change, whatever the state value, starts a DailyRecommendRefresher
        // through ThreadPools.runOnPool.
        ThreadPools.runOnPool(new DailyRecommendRefresher(this));
    }

    @Override
    public void recycle() {
    }

    @Override
    public void onScrollOffset(int offset) {
    }

    @Override
    public void load() {
    }

    @Override
    public boolean onMessage(Message message) {
        return true;
    }

    final void showRecommend() {
        // The show stat is built from the game itself with event ad_show and position sy, and it
        // travels with the entry so later clicks report against it.
        GameEntry entry = GameEntry.fromGameStat(this.game, AdStatInfo.createFromGame(this.game, "ad_show", "sy"));
        DownloadActionHelper.prepare(entry);
        this.gameMap = new HashMap();
        // Any lookup must build its key with the same GameUtil.joinIdAndText call on game id and
        // package name.
        this.gameMap.put(GameUtil.joinIdAndText(entry.getGameId(), entry.getPackageName()), entry);
        List entries = new ArrayList(1);
        this.recommendList = new ArrayList(1);
        this.recommendList.add(AdItem.wrap(entry.getGameStat()));
        entries.add(entry);
        DownloadActionHelper.prepareAll(entries);
        ThreadPools.post(new DailyRecommendListUpdater(this, entries));
        // recommendList holds exactly one AdItem, matching the single entry posted above.
        this.putAdItems(this.listView, this.recommendList);
    }

    @Override
    public void onMessage(Message2 message) {
        EventType type = message.type;
        Object payload = message.payload;
        // Every event type is forwarded unfiltered, with its payload, to a
        // DailyRecommendUpdateTask run through the pool.
        ThreadPools.runOnPool(new DailyRecommendUpdateTask(this, type, payload));
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        GameEntry item = (GameEntry)this.adapter.getItem(position);
        // If the adapter returns null for the position, the tap is not reported.
        if(item != null) {
            GameViewUtils.reportGameClick("game_detail", item.getGameId(), item.getGameName(), "sy", "mrjp", item.getGameStat());
            StatHelper.sendStatFromGameNamed(item.getGameStat(), "ad_click");
            // A row click is reported three ways: a game_detail click report, an ad_click on the
            // entry's stat, and field value 2 with the game id.
            StatHelper.sendStatFields("index", "mrjp", item.getGameIdString(), null, "2");
        }

    }

    @Override
    public void clearData() {
        // Clearing leaves the data in place; it only redraws the list and recalculates its height.
        this.refreshList();
    }

    final void refreshList() {
        if(this.adapter != null) {
            this.adapter.notifyDataSetChanged();
            // The list's height is recalculated from its children after the redraw, so it reflects
            // the current rows.
            this.listView.setListViewHeightBasedOnChildren();
        }
    }
}
