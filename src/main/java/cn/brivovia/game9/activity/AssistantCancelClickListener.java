/*
 * Handles the cancel button on the assistant screen by sliding the menu out, the same action the
 * dismiss listener takes.
 */
package cn.brivovia.game9.activity;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * 助手界面取消按钮点击监听器
 * 
 */
class AssistantCancelClickListener implements OnClickListener {
	
	/** Activity */
	final AssistantActivity activity;
	
	/**
	 * 构造助手界面取消按钮点击监听器
	 * 
	 * @param activity Activity
	 */
	AssistantCancelClickListener(AssistantActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.slideOutMenu();
	}

}
