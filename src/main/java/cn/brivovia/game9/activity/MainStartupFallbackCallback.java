/*
 * Fallback callback for the startup exit dialog: the first button ends the main process without
 * touching downloads, and the second does nothing.
 */
package cn.brivovia.game9.activity;

import cn.brivovia.game9.biz.base.ui.MessageBoxListener;

// 启动检查对话框回调，关闭后结束主进程
class MainStartupFallbackCallback implements MessageBoxListener {
	final BaseStartupActivity activity;
	
	/**
	 * 构造启动回调接口
	 * 
	 * @param activity Activity
	 */
	MainStartupFallbackCallback(BaseStartupActivity activity) {
		this.activity = activity;
	}
	
	public void onFirstButtonClick(boolean isChecked) {
		activity.killMainProcess();
	}
	
	public void onSecondButtonClick(boolean isChecked) {
		return;
	}
}
