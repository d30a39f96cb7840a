/*
 * Message box callback for the close confirmation. The first button does nothing. The second
 * records a stat, turns the assistant off in preferences and slides the menu out.
 */
package cn.brivovia.game9.activity;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.base.ui.MessageBoxListener;
import cn.brivovia.game9.biz.stat.StatManager;

/**
 * 消息框回调 - 关闭助手并不再显示
 * 
 */
class AssistantStatCallback implements MessageBoxListener {
			
	/** Activity */
	final AssistantActivity activity;
	
	/**
	 * 构造消息框回调
	 * 
	 * @param activity Activity
	 */
	AssistantStatCallback(AssistantActivity activity) {
		this.activity = activity;
	}
	
	public void onFirstButtonClick(boolean isChecked) {
		return;
	}
	
	public void onSecondButtonClick(boolean isChecked) {
		// The stat is the article id followed by a backtick, e.g. "abc`", with no flag, unlike the
		// launch stat.
		StatManager.getInstance().addStat(activity.articleId + "`");
		
		// commit writes pref_show_assistant synchronously, before the menu starts sliding out.
		BrivoViaClientApplication.getInstance().getPrefs()
		.edit().putBoolean("pref_show_assistant", false).commit();
		activity.slideOutMenu();
	}
}
