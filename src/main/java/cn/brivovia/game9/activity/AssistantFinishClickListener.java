/*
 * Turns a click on the close button into a confirmation dialog instead of closing the screen at
 * once.
 */
package cn.brivovia.game9.activity;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * 助手界面关闭按钮点击监听器，弹对话框
 * 
 */
class AssistantFinishClickListener implements OnClickListener {
	
	/** Activity */
	final AssistantActivity activity;
	
	/**
	 * 构造助手界面关闭按钮点击监听器
	 * 
	 * @param activity Activity
	 */
	AssistantFinishClickListener(AssistantActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.showCloseConfirm();
	}

}
