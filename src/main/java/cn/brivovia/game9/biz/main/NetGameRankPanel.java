/*
 * Shows the home page's net-game ranking in a CustomListView under a header that opens the full
 * rank page. onLoadStateChanged runs NetGameRankRefresher on the thread pool. refreshRank rebuilds
 * rankItems, gameMap and the download entries from rankGames, posts the entries to
 * NetGameRankListUpdater, and passes rankItems to putAdItems. Every download and package event
 * subscribed in registerEvents goes to NetGameRankNotifier with its payload, and recycle removes
 * those listeners again. clearData only redraws and resizes the list through notifyAdapter.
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
import cn.brivovia.game9.biz.main.common.ViewPanel;
import cn.brivovia.game9.biz.main.gamelist.GameListAdapter;
import cn.brivovia.game9.biz.stat.StatHelper;
import cn.brivovia.game9.biz.stat.StatManager;
import cn.brivovia.game9.biz.util.GameUtil;
import cn.brivovia.game9.biz.util.GameViewUtils;
import cn.brivovia.game9.lib.thread.ThreadPools;
import cn.brivovia.game9.lib.util.IoUtils;
import cn.brivovia.game9.model.parcel.game.base.AdStatInfo;
import cn.brivovia.game9.model.parcel.game.base.Game;
import cn.brivovia.game9.model.parcel.home.GameEntry;
import cn.brivovia.game9.module.download.DownloadActionHelper;
import cn.brivovia.game9.module.message.EventType;
import cn.brivovia.game9.module.message.Message2;
import cn.brivovia.game9.module.message.MessagePump;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NetGameRankPanel extends ViewPanel implements View.OnClickListener, AdapterView.OnItemClickListener, MessageListener,
        cn.brivovia.game9.module.message.MessageListener {
    /**
     * Game list the rank rows are built from; refreshRank needs it non-null because buildRankItems
     * reads its size directly.
     */
    List rankGames;
    private List rankItems;
    /**
     * Download entries of the current ranking, keyed by GameUtil.joinIdAndText(gameId,
     * packageName) and replaced as a whole on each rebuild.
     */
    Map gameMap = new HashMap();
    /**
     * Read during field initialisation, after the ViewPanel constructor has run.
     */
    private Resources resources = getResources();
    CustomListView listView;
    GameListAdapter rankAdapter;
    private View headerView;

    public NetGameRankPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.inflater.inflate(R.layout.home_page_game_rank_list, this);
        userInit();
    }

    private void userInit() {
        this.listView = ((CustomListView) findViewById(R.id.gameListView));

        // The adapter starts with createItemList(5) items and rank style 2; its stat labels are
        // set once here instead of on each refresh.
        this.rankAdapter = new GameListAdapter(GameViewUtils.createItemList(5), this.inflater, this.context);
        this.rankAdapter.setRankStyle(2);
        this.rankAdapter.setStatPage("sy_wyrb");
        this.rankAdapter.setStatParams("index", "xyqdb", 2);
        this.rankAdapter.setItemLayoutId(R.layout.merge_layout_rank_item);

        this.listView.setAdapter(this.rankAdapter);
        this.listView.setOnItemClickListener(this);

        this.headerView = findViewById(R.id.headerLayout);
        // This panel is handed to bindHeader as its last argument; onClick reacts to the
        // headerLayout id.
        GameViewUtils.bindHeader(this.headerView, this.resources.getString(R.string.home_page_net_game_hot_rank),
                null, null, this);
    }

    final void registerEvents() {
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
        eventCenter.addListener(EventType.FOLLOW_STATE_CHANGE, this);
        // Unlike HotGamePanel, SLIDING_MENU_IS_CLOSED is not subscribed, so every event received
        // goes to NetGameRankNotifier.
        eventCenter.addListener(EventType.HAS_UPGRADE_APP_LIST, this);
    }

    @Override
    public void onLoadStateChanged(int state) {
        // The state value is ignored; every change schedules a refresher.
        ThreadPools.runOnPool(new NetGameRankRefresher(this));
    }

    @Override
    public void onScrollOffset(int offset) {
    }

    @Override
    public void recycle() {
        BrivoViaClientApplication.getInstance().getEventCenter().removeListenerFromAll(this);
    }

    final boolean hasGames() {
        return (this.rankGames != null) && (this.rankGames.size() > 0);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Until rankGames holds games, taps on the seeded rows are ignored.
        if (hasGames()) {
            // The clicked entry is read from the adapter, so it matches the row shown even when
            // null games were skipped during the build.
            cn.brivovia.game9.biz.download.item.GameEntry entry = (cn.brivovia.game9.biz.download.item.GameEntry) this.rankAdapter.getItem(position);
            GameViewUtils.reportGameClick("game_detail", entry.getGameId(), entry.getGameName(), "sy", "wyrb",
                    entry.getGameStat());

            // Ranking stats use position plus 2: the first row reports "2".
            StatHelper.sendStatFields("index", "wyrb", entry.getGameIdString(), null, String.valueOf(position + 2));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.headerLayout:
                JSONObject params = new JSONObject();
                // The rank page opens on the "wyrb" tag.
                IoUtils.put(params, "rankTag", (Object) "wyrb");
                GameUtil.switchToPage("rank", params, null);
                StatManager.getInstance().addStat("btn_getmore`sy_wyrb``");
                StatHelper.sendStatFields("index", "wyrb", null, null, "1");
                break;
        }
    }

    @Override
    public void load() {
    }

    @Override
    public boolean onMessage(Message message) {
        return true;
    }

    private void buildRankItems() {
        // No cap here, unlike the four-game hot grid: every non-null game becomes a row, with
        // "btn_show" and "sy_wyrb" as its stat labels.
        int size = this.rankGames.size();
        List ref = new ArrayList(size);
        this.rankItems = new ArrayList(size);
        this.gameMap = new HashMap();
        for (int i = 0; i < size; i++) {
            Game game = (Game) this.rankGames.get(i);
            if (game != null) {
                AdStatInfo stat = AdStatInfo.createFromGame(game, "btn_show", "sy_wyrb");
                this.rankItems.add(GameEntry.wrap(stat));

                cn.brivovia.game9.biz.download.item.GameEntry item = cn.brivovia.game9.biz.download.item.GameEntry.fromGameStat(game, stat);
                DownloadActionHelper.prepare(item);
                this.gameMap.put(GameUtil.joinIdAndText(game.getGameId(), game.getPackageName()), item);

                ref.add(item);
            }
        }
        // Each entry is prepared singly, then the full list goes to prepareAll before
        // NetGameRankListUpdater receives it.
        DownloadActionHelper.prepareAll(ref);
        ThreadPools.post(new NetGameRankListUpdater(this, ref));
    }

    public void refreshRank() {
        // buildRankItems must run first, since putAdItems receives the rankItems list it has just
        // rebuilt.
        buildRankItems();
        putAdItems(this.listView, this.rankItems);
    }

    @Override
    public void onMessage(Message2 msg) {
        EventType type = msg.type;
        Object object = msg.payload;
        // Every event type goes to the thread pool with its payload; none is handled here.
        ThreadPools.runOnPool(new NetGameRankNotifier(this, type, object));
    }

    @Override
    public void clearData() {
        notifyAdapter();
    }

    final void notifyAdapter() {
        if (this.rankAdapter != null) {
            // The list is notified before setListViewHeightBasedOnChildren, so the height step
            // sees the refreshed rows; nothing happens while rankAdapter is null.
            this.rankAdapter.notifyDataSetChanged();
            this.listView.setListViewHeightBasedOnChildren();
        }
    }
}
