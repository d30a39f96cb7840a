/*
 * Opens MainActivity from the assistant screen after recording a stat. The stat is the article id,
 * a backtick, and a 1 or 0 for whether the client was last opened within a week. The assistant's
 * launch extras are forwarded unless it was relaunched from recent history.
 */
package cn.brivovia.game9.activity;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.stat.StatManager;
import cn.brivovia.game9.lib.util.IoUtils;

/**
 * 助手界面打开按钮点击监听器，打开主界面
 * 
 */
class AssistantLaunchClickListener implements OnClickListener {
	
	/** Activity */
	final AssistantActivity activity;
	
	/**
	 * 构造助手界面打开按钮点击监听器
	 * 
	 * @param activity Activity
	 */
	AssistantLaunchClickListener(AssistantActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		// When pref_last_open_client is missing, the default is the current time, so a user with
		// no record counts as within seven days and the flag becomes 1.
		long lastUserTime = BrivoViaClientApplication.getInstance().getPrefs()
		.getLong("pref_last_open_client", System.currentTimeMillis());
		
		boolean isWithin7Days = IoUtils.isWithinOneWeek(lastUserTime);
		
		// For example, articleId "abc" with a recent open produces "abc`1".
		StatManager.getInstance().addStat(activity.articleId + "`" + (isWithin7Days ? 1 : 0));
		
		Intent i = new Intent(activity, MainActivity.class);
		Intent intent = activity.getIntent();
		// An activity relaunched from history carries the extras of its earlier launch, so they
		// are not replayed into MainActivity in that case.
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {
			i.putExtras(intent);
		}
		
		activity.startActivity(i);
	}

}
