/*
 * Shows the home page's hot new-games ranking as a list of download entries, under a header that
 * opens the full ranking. onLoadStateChanged does no work itself; it runs NewGameHotRankRefresher
 * for this panel on the thread pool. games is package-visible and is not assigned in this class.
 * hasGames, refreshGames, notifyAdapter and registerDownloadListeners are package-level, so other
 * classes of the package can drive the panel. refreshGames rebuilds the AdItem and GameEntry lists
 * and posts the adapter update through ThreadPools.post, while download and package events go to
 * NewGameHotRankNotifier on the pool.
 */
package cn.brivovia.game9.biz.main;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import cn.brivovia.game9.R;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.base.ui.CustomListView;
import cn.brivovia.game9.biz.download.item.GameEntry;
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

/**
 * 新游热榜
 * 
 */
public class NewGameHotRankPanel extends ViewPanel
		implements View.OnClickListener,
		           AdapterView.OnItemClickListener,
		           MessageListener,
		           cn.brivovia.game9.module.message.MessageListener {
	/**
	 * Source list for buildItems and hasGames; its entries are cast to Game, and null entries are
	 * skipped.
	 */
	List games;
	/**
	 * AdItem wrappers of the non-null games, in order, handed to putAdItems.
	 */
	private List items;
	CustomListView listView;
	GameListAdapter adapter;
	/**
	 * Keyed by GameUtil.joinIdAndText(game id, package name) and replaced on every buildItems call.
	 * Duplicate keys keep the last entry.
	 */
	Map gameMap = new HashMap();
	private android.view.View headerView;
	public NewGameHotRankPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflater.inflate(R.layout.home_page_game_rank_list, this);
		listView = (CustomListView) findViewById(R.id.gameListView);
		// Row taps go to onItemClick, while the header wired by bindHeader goes to onClick.
		listView.setOnItemClickListener(this);
		headerView = findViewById(R.id.headerLayout);
		GameViewUtils.bindHeader(headerView, 
				getResources().getString(R.string.home_page_new_game_hot_rank), 
				null, null, this);
		
		// Set up as in the expect panel, but with the sy_xyrb stat page and xyrb params;
		// createItemList(5) is the initial data list.
		adapter = new GameListAdapter(GameViewUtils.createItemList(5),
				inflater, this.context);
		adapter.setRankStyle(2);
		adapter.setStatPage("sy_xyrb");
		adapter.setStatParams("index", "xyrb", 2);
		adapter.setItemLayoutId(R.layout.merge_layout_rank_item);
		listView.setAdapter(adapter);
	}
	
	/**
	 * Subscribes this panel's Message2 onMessage to the download, package, follow and upgrade
	 * events of the application's MessagePump.
	 */
	final void registerDownloadListeners() {
		MessagePump e = BrivoViaClientApplication.getInstance()
				.getEventCenter();
		e.addListener(EventType.DOWNLOAD_EVENT_PREPARE, this);
		e.addListener(EventType.DOWNLOAD_EVENT_RECEIVE_FILE_LENGTH, this);
		e.addListener(EventType.DOWNLOAD_EVENT_PAUSE, this);
		e.addListener(EventType.DOWNLOAD_EVENT_RESUME, this);
		e.addListener(EventType.DOWNLOAD_EVENT_CANCEL, this);
		e.addListener(EventType.DOWNLOAD_EVENT_COMPLETE, this);
		e.addListener(EventType.DOWNLOAD_EVENT_ERROR, this);
		e.addListener(EventType.DOWNLOAD_EVENT_PROGRESS_UPDATE, this);
		e.addListener(EventType.DOWNLOAD_EVENT_PENDING, this);
		e.addListener(EventType.DELETE_DOWNLOAD_RECORD_COMPLETE, this);
		e.addListener(EventType.PACKAGE_INSTALLED, this);
		e.addListener(EventType.PACKAGE_UNINSTALLED, this);
		e.addListener(EventType.PACKAGE_START_SILENT_INSTALL, this);
		e.addListener(EventType.PACKAGE_START_EXTRACTING_DATA_PACKAGE, this);
		e.addListener(EventType.PACKAGE_EXTRACTING_DATA_PACKAGE, this);
		e.addListener(EventType.PACKAGE_CLEAR_INSTALLING_OR_EXTRACTING_STATE, this);
		e.addListener(EventType.DOWNLOAD_EVENT_RETRY, this);
		e.addListener(EventType.DOWNLOAD_EVENT_QUEUE, this);
		e.addListener(EventType.DOWNLOAD_EVENT_STOP, this);
		e.addListener(EventType.FOLLOW_STATE_CHANGE, this);
		e.addListener(EventType.HAS_UPGRADE_APP_LIST, this);
	}
	
	@Override
	public void onLoadStateChanged(int id) {
		ThreadPools.runOnPool(new NewGameHotRankRefresher(this));
	}
	
	final boolean hasGames() {
		// Unlike the expect panel, no home-page data is read here; only the games list decides.
		return games != null && games.size() > 0;
	}
	
	@Override
	public void recycle() {
	}
	
	@Override
	public void onScrollOffset(int offset) {
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long id) {
		if (hasGames()) {
			// The clicked row's GameEntry comes from the adapter and supplies its own stat info;
			// position 0 is sent as 2, since the header is sent as 1.
			GameEntry gameEntry = (GameEntry) adapter.getItem(position);
			GameViewUtils.reportGameClick("game_detail", gameEntry.getGameId(),
					gameEntry.getGameName(), "sy", "xyrb", gameEntry.getGameStat());
			StatHelper.sendStatFields("index", "xyrb",
					gameEntry.getGameIdString(), null,
					String.valueOf(position + 2));
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.headerLayout:
			JSONObject jsonObject = new JSONObject();
			IoUtils.put(jsonObject, "rankTag", (Object) "xyrb");
			GameUtil.switchToPage("rank", jsonObject, null);
			StatManager.getInstance()
					.addStat("btn_getmore`sy_xyrb``");
			StatHelper.sendStatFields("index", "xyrb", null, null, "1");
			break;
		}
	}
	
	@Override
	public boolean onMessage(Message msg) {
		return true;
	}
	
	/**
	 * Requires games to be non-null, since size() is called without a check; an empty list yields
	 * empty lists and still posts an update.
	 */
	private void buildItems() {
		int size = games.size();
		List downloadItems = new ArrayList(size);
		items = new ArrayList(size);
		Game game;
		gameMap = new HashMap();
		for (int i = 0; i < size; i++) {
			game = (Game) games.get(i);
			if (game != null) {
				AdStatInfo gameEntry = AdStatInfo.createFromGame(game,
						"btn_show", "sy_xyrb");
				
				items.add(AdItem.wrap(gameEntry));
					
				GameEntry gameEntry2 = GameEntry.fromGameStat(game, gameEntry);
				// Each entry is prepared on its own here, and the whole list again through
				// prepareAll after the loop.
				DownloadActionHelper.prepare(gameEntry2);
				gameMap.put(GameUtil.joinIdAndText(game.getGameId(), game.getPackageName()), gameEntry2);
				downloadItems.add(gameEntry2);
			}
		}
		DownloadActionHelper.prepareAll(downloadItems);
		// The adapter list is not set directly; downloadItems is handed to
		// NewGameHotRankListUpdater through ThreadPools.post.
		ThreadPools.post(new NewGameHotRankListUpdater(this,
				downloadItems));
	}

	final void refreshGames() {
		buildItems();
		// items is reassigned synchronously in buildItems, so putAdItems gets the new list even
		// though the adapter update is posted.
		putAdItems(listView, items);
	}
	
	@Override
	public void onMessage(Message2 msg) {
		EventType type = msg.type;
		Object data = msg.payload;
		// Event type and payload go to NewGameHotRankNotifier on the thread pool instead of being
		// handled on the calling thread.
		ThreadPools.runOnPool(new NewGameHotRankNotifier(this, type,
				data));
	}

	@Override
	public void clearData() {
		// Only refreshes the adapter and the list height; games, items and gameMap are kept.
		notifyAdapter();
	}
	
	final void notifyAdapter() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
			listView.setListViewHeightBasedOnChildren();
		}
	}

	@Override
	public void load() {
	}
}
