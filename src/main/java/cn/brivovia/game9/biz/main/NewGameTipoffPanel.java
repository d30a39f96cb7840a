/*
 * Shows the home page's new-game tip-off topics as a short list of titles, under a header that
 * opens the full tip-off list. load attaches a TopicTitleAdapter filled with three empty Topic
 * objects. onLoadStateChanged later reads topics from IndexPage's home-page data and, when there
 * are any, creates a fresh adapter and posts NewGameTipoffRefresh for this panel. Row taps open
 * the article page for the topic and send statistics.
 */
package cn.brivovia.game9.biz.main;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;

import cn.brivovia.game9.R;
import cn.brivovia.game9.biz.base.ui.CustomListView;
import cn.brivovia.game9.biz.main.common.ViewPanel;
import cn.brivovia.game9.biz.stat.StatHelper;
import cn.brivovia.game9.biz.stat.StatManager;
import cn.brivovia.game9.biz.util.GameUtil;
import cn.brivovia.game9.biz.util.GameViewUtils;
import cn.brivovia.game9.lib.thread.ThreadPools;
import cn.brivovia.game9.lib.util.IoUtils;
import cn.brivovia.game9.model.parcel.home.HomePageData;
import cn.brivovia.game9.model.parcel.home.Topic;
import cn.brivovia.game9.module.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 新游爆料
 * 
 */
public class NewGameTipoffPanel extends ViewPanel
		implements View.OnClickListener,
		           AdapterView.OnItemClickListener,
		           MessageListener {
	/**
	 * Set from HomePageData.topics; a null HomePageData keeps the previous list.
	 */
	List topics;
	protected int maxItems = 5;
	protected CustomListView listView = null;
	protected TopicTitleAdapter adapter = null;
	public NewGameTipoffPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		maxItems = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
		inflater.inflate(R.layout.home_page_new_game_tipoff, this);
		GameViewUtils.bindHeader(findViewById(R.id.home_page_new_game_tipoff_header),
				getResources().getString(R.string.home_page_new_game_tipoff),
				null, null, this);
		listView = (CustomListView) findViewById(R.id.home_page_new_game_tipoff_list);
		listView.setOnItemClickListener(this);
	}
	
	@Override
	public boolean onMessage(Message msg) {
		return true;
	}
	
	private void loadTopics() {
		// A new adapter replaces the one built by load before NewGameTipoffRefresh is posted.
		adapter = new TopicTitleAdapter(this);
		ThreadPools.post(new NewGameTipoffRefresh(this));
	}
	
	@Override
	public void onLoadStateChanged(int id) {
		HomePageData d = IndexPage.getInstance().getHomePageData();
		if(d != null) {
			topics = d.topics;
		}
		// Status 2 is set when there are topics and status 5 when there are none; only the first
		// branch loads them.
		if (hasTopics()) {
			updateDataLoadState(2, true);
			loadTopics();
		} else {
			updateDataLoadState(5, true);
		}
	}
	
	private boolean hasTopics() {
		return topics != null && topics.size() > 0;
	}
	
	@Override
	public void onScrollOffset(int offset) {
	}
	
	@Override
	public void recycle() {
		// Removes this panel as IndexPage's listener for MESSAGE_NEW_GAME_TIPOFF.
		IndexPage.getInstance().unregister(
				MainMessage.MESSAGE_NEW_GAME_TIPOFF, this);
	}
	
	@Override
	public void load() {
		// Three default Topic objects give the list three rows before real topics arrive.
		List topics = new ArrayList(3);
		for(int i=0; i<3; i++) {
			topics.add(new Topic());			
		}
		adapter = new TopicTitleAdapter(this);
		adapter.setTopics(topics);
		listView.setAdapter(adapter);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_page_new_game_tipoff_header:
			GameUtil.switchToPage("common", null,
					"/newgame/brokeList.html");
			// Header taps open the tip-off list page and are counted as position 1.
			StatManager.getInstance().addStat("btn_getmore", "sy_xyblq", null, null);
			StatHelper.sendStatFields("index", "xyblq", null, null, String.valueOf(1));
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long id) {
		Logger.logDebug("NewGameTipoffPanel#onItemClick position:" + position);
		// The clicked topic's id and gameId go into the article page's arguments with type broke.
		// Stats send the game id and position + 2, so the first row is sent as 2.
		Topic topic = (Topic) adapter.getItem(position);
		if (topic != null) {
			int articleId = topic.id;
			int gameId = topic.gameId;
			JSONObject jsonObject = new JSONObject();
			IoUtils.put(jsonObject, "articleId", articleId);
			IoUtils.put(jsonObject, "gameId", gameId);
			IoUtils.put(jsonObject, "type", "broke");
			GameUtil.switchToTabPage("game_article", 0,
					"/article/detail.html", jsonObject);
			StatManager.getInstance().addStat("detail_news",
					"sy_xyblq", String.valueOf(articleId), null);
			StatHelper.sendStatFields("index", "xyblq", 
					String.valueOf(gameId),null, String.valueOf(position + 2));
		}
	}
	
	@Override
	public void clearData() {
	}
}
