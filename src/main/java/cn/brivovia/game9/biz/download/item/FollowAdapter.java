/*
 * Base list adapter for game rows that carry a follow button. The constructor reads the button
 * labels from resources once, so subclasses can reuse them while drawing rows, and setStatParams
 * stores the page, module and position used for statistics. follow() turns a GameEntry into an
 * InterestedGame, puts the button into a disabled "following" state and gives
 * InterestedGameManager a FollowCallback, which later updates the button, the entry and this
 * adapter.
 */
package cn.brivovia.game9.biz.download.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.brivovia.game9.R;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.base.ui.ListViewItemButton;
import cn.brivovia.game9.biz.download.impl.InterestedGameManager;
import cn.brivovia.game9.model.pojo.InterestedGame;

import java.util.List;

public abstract class FollowAdapter extends BaseAdapter {
	
	protected String pauseText;
	protected String resumeText;
	protected String installText;
	protected String retryText;
	protected String downloadText;
	protected String openText;
	protected String followText;
	protected String willOpenText;
	protected String downloadingText;
	protected String needUpgradeText;
	
	/**
	 * 统计相关
	 */
	protected String statPage;
	protected String statModule;
	protected int statPosition;

	public FollowAdapter(Context context) {
		pauseText = context.getResources().getString(R.string.pause);
		resumeText = context.getResources().getString(R.string.resume);
		installText = context.getResources().getString(R.string.install);
		retryText = context.getResources().getString(R.string.retry);
		downloadText = context.getResources().getString(R.string.download_text);
		openText = context.getResources().getString(R.string.open);
		followText = context.getResources().getString(R.string.follow);
		willOpenText = context.getResources().getString(R.string.will_open);
		downloadingText = context.getResources().getString(R.string.downloading);
		needUpgradeText = context.getResources().getString(R.string.need_upgrade);
	}

	/**
	 * These defaults describe an empty list with no views; subclasses override them.
	 */
	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}

	public abstract List getItems();
	
	public void setStatParams(String page, String module, int position) {
		statPage = page;
		statModule = module;
		statPosition = position;
	}

	/**
	 * 关注点击
	 * 
	 * @param entry
	 */
	public void follow(GameEntry entry, ListViewItemButton button) {
		
		InterestedGame interestedGame = new InterestedGame();
		interestedGame.gameName = entry.getGameName();
		// The entry has no summary to offer, so a fixed placeholder string from application
		// resources is stored instead.
		interestedGame.summary = BrivoViaClientApplication.getInstance().getString(R.string.interested_game_no_summary);
		interestedGame.logourl = entry.getIconUrl();
		interestedGame.gameId = entry.getGameId();
		interestedGame.packageName = entry.getPackageName();
		// The button stays disabled until FollowCallback reacts. On error it is enabled again; on
		// success it stays disabled with the followed label.
		button.setText(R.string.following);
		button.setEnabled(false);
		InterestedGameManager.getInstance().followGame(interestedGame, true, new FollowCallback(this, button, entry));
	}

	/**
	 * Does nothing here; FollowCallback calls it for error code 5000014, so a subclass can
	 * override it to react to that case.
	 */
	public void retryFollow(GameEntry entry, ListViewItemButton button) {

	}
}
