/*
 * Shows the home page's expected-new-games ranking as a list of download entries, under a header
 * that opens the full ranking. When the load state changes, onLoadStateChanged reads the
 * newGameExpect section from IndexPage's home-page data. If that section has games, it runs
 * refreshGames, which builds parallel lists of AdItem stat wrappers and GameEntry rows, fills the
 * adapter and registers for download and package events. Those events go to NewGameExpectNotifier
 * on the thread pool. Item and header clicks navigate and send statistics, with the header counted
 * as position 1 and list rows from 2.
 */
package cn.brivovia.game9.biz.main;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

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
import cn.brivovia.game9.model.parcel.game.base.Event;
import cn.brivovia.game9.model.parcel.game.base.Game;
import cn.brivovia.game9.model.parcel.home.AdItem;
import cn.brivovia.game9.model.parcel.home.HomePageData;
import cn.brivovia.game9.model.parcel.home.NewGameExpect;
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
 * 新游期待
 * 
 */
public class NewGameExpectPanel extends ViewPanel
		implements View.OnClickListener,
		           AdapterView.OnItemClickListener,
		           MessageListener,
		           cn.brivovia.game9.module.message.MessageListener {
	/**
	 * Last home-page section that onLoadStateChanged read; a null HomePageData leaves the previous
	 * value in place.
	 */
	private NewGameExpect newGameExpect;
	private String currTime;
	/**
	 * One AdItem per non-null game, in game order; passed to putAdItems and read by onItemClick at
	 * the clicked position.
	 */
	private List expectItems;
	CustomListView listView;
	GameListAdapter adapter;
	/**
	 * Keyed by GameUtil.joinIdAndText(game id, package name) and replaced on every buildItems call.
	 * Two games with the same key keep only the later entry here, but both stay in the adapter
	 * list.
	 */
	Map gameMap = new HashMap();
	
	public NewGameExpectPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflater.inflate(R.layout.home_page_game_rank_list, this);
		((TextView) findViewById(R.id.layout_hot_degree)).setText(R.string.title_expect_value);
		listView = (CustomListView) findViewById(R.id.gameListView);
		// The adapter starts on GameViewUtils.createItemList(5) until buildItems replaces its list
		// through setDataList.
		adapter = new GameListAdapter(GameViewUtils.createItemList(5),
				inflater, this.context);
		adapter.setRankStyle(2);
		adapter.setStatPage("sy_xyqdb");
		adapter.setStatParams("index", "xyqdb", 2);
		adapter.setItemLayoutId(R.layout.merge_layout_rank_item);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		// The header's click listener is this panel, so taps on it reach the R.id.headerLayout
		// case in onClick.
		GameViewUtils.bindHeader(findViewById(R.id.headerLayout),
				getResources().getString(R.string.new_game_except), null, null, this);
	}
	
	/**
	 * Subscribes this panel's Message2 onMessage to download, package install, follow and upgrade
	 * events from the application's MessagePump; each such event then goes to
	 * NewGameExpectNotifier.
	 */
	private void registerDownloadListeners() {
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
		HomePageData d = IndexPage.getInstance().getHomePageData();
		if (d != null) {
			newGameExpect = d.newGameExpect;
		}
		// Status 2 is set when there are games and status 5 when there are none; listeners are
		// registered only in the games branch, after refreshGames has built the rows.
		if (hasGames()) {
			updateDataLoadState(2, true);
			refreshGames();
			registerDownloadListeners();
		} else {
			updateDataLoadState(5, true);
		}
	}
	
	/**
	 * True only for a non-null section whose games list is non-null and non-empty; onItemClick
	 * checks it before indexing.
	 */
	private boolean hasGames() {
		return newGameExpect != null && newGameExpect.games != null
				&& newGameExpect.games.size() > 0;
	}
	
	@Override
	public void onScrollOffset(int offset) {
	}
	
	@Override
	public void recycle() {
	}
	
	@Override
	public void load() {
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.headerLayout:
			// Opens the rank page with rankTag xyqdb and records a get-more stat; the header is
			// sent as position 1.
			JSONObject jsonObject = new JSONObject();
			IoUtils.put(jsonObject, "rankTag", (Object) "xyqdb");
			GameUtil.switchToPage("rank", jsonObject, null);
			StatManager.getInstance().addStat("btn_getmore`sy_xyqdb``");
			StatHelper.sendStatFields("index", "xyqdb", null, null, "1");
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long id) {
		if (hasGames()) {
			// The same position indexes both newGameExpect.games and expectItems.
			Game game = (Game) newGameExpect.games.get(position);
			if (game != null) {
				AdStatInfo adStatInfo = ((AdItem) expectItems.get(position)).statInfo;
				GameViewUtils.reportGameClick("game_detail", game.getGameId(), game.getGameName(), "sy", "xyqdb",
						adStatInfo);				
				// Rows are reported from 2 because the header is sent as 1, so the first row
				// (position 0) is sent as 2.
				StatHelper.sendStatFields("index", "xyqdb", game.getGameIdStr(),
						null, String.valueOf(position + 2));
			}
		}
	}
	
	@Override
	public boolean onMessage(Message msg) {
		return true;
	}
	
	private void refreshGames() {
		// currTime is copied before buildItems runs, and putAdItems then receives the expectItems
		// list that buildItems has just rebuilt.
		currTime = newGameExpect.currTime;
		buildItems();
		putAdItems(listView, expectItems);
	}
	
	/**
	 * 构造新游页需要的数据结构
	 */
	private void buildItems() {
		// Builds three things for each non-null game: an AdStatInfo wrapped as an AdItem for
		// expectItems, a prepared and labelled GameEntry for the adapter, and a gameMap entry. A
		// null or empty games list leaves expectItems, gameMap and the adapter untouched. Null
		// games are skipped, so the built lists can be shorter than games.
		List mGames = newGameExpect.games;
		if(null != mGames) {
			int size = mGames.size();
			if(size > 0) {
				List<GameEntry> downloadItems = new ArrayList<GameEntry>(size);
				expectItems = new ArrayList(size);
				gameMap = new HashMap();
				for (int i=0; i<size; i++) {
					 Game game = (Game) newGameExpect.games.get(i);
					 if(null != game) {
						 AdStatInfo game2 = AdStatInfo.createFromGame(game,
								 "btn_show", "sy_xyqdb");
						 
						 expectItems.add(AdItem.wrap(game2));
						 
						 final GameEntry item = GameEntry.fromGameStat(game, game2);
						 // DownloadActionHelper.prepare runs on each entry before it is labelled
						 // and stored.
						 DownloadActionHelper.prepare(item);
						 setTvGameTypeText(item);
						 gameMap.put(GameUtil.joinIdAndText(game.getGameId(), game.getPackageName()), item);
						 
						 downloadItems.add(item);
					 }
				}
				// The adapter gets the whole list at once, then is refreshed and resized through
				// notifyAdapter.
				adapter.setDataList(downloadItems);
				notifyAdapter();
			}
		}
	}
	
	/**
	 * Picks each row's label. If the event has a type, the label is that type prefixed by the
	 * event's begin time, reformatted from yyyy-MM-dd HH:mm:ss to MM-dd. Otherwise the label is
	 * the game's operationStatus, or the upcoming-open-test string when that is empty.
	 */
	private void setTvGameTypeText(GameEntry gameEntry) {
		Event event = gameEntry.getEvent();
		if(event != null) {			
			// 查找事件关联的类型或名称
			String type = event.type == null? "" : event.type;
			if(TextUtils.isEmpty(type)) {
				// 查找操作状态
				if (!TextUtils.isEmpty(gameEntry.getGbase().operationStatus)) {
					type = gameEntry.getGbase().operationStatus;
				}else{
					type = context.getString(R.string.upcoming_opentest);
				}
			}else {
				// 查找事件发生日期
				String date = GameViewUtils.formatDate(
						event.beginTime,
						"yyyy-MM-dd HH:mm:ss", "MM-dd");
				// If formatDate yields an empty string, the label is the bare type; otherwise it
				// is the date, a space and the type, e.g. type T with formatted date D gives "D
				// T".
				if (!TextUtils.isEmpty(date)) {
					type = date + " " + type;
				}
			}
			gameEntry.setLabel(type);
		}else{
			// Without an event, the fallback is the same as in the empty-type branch above.
			if (!TextUtils.isEmpty(gameEntry.getGbase().operationStatus)) {
				gameEntry.setLabel(gameEntry.getGbase().operationStatus);
			}else{				
				gameEntry.setLabel(context.getString(R.string.upcoming_opentest));
			}
		}
	}

	@Override
	public void clearData() {
		// Only refreshes the adapter; the game lists and gameMap are kept.
		notifyAdapter();
	}
	
	private void notifyAdapter() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
			// Runs after notifyDataSetChanged, so the list's height is set from the updated rows.
			listView.setListViewHeightBasedOnChildren();
		}
	}
	
	@Override
	public void onMessage(Message2 msg) {
		EventType type = msg.type;
		Object data = msg.payload;
		// Events are not handled on the calling thread; their type and payload go to
		// NewGameExpectNotifier, run on the thread pool.
		ThreadPools.runOnPool(new NewGameExpectNotifier(this, type, data));
	}
}
