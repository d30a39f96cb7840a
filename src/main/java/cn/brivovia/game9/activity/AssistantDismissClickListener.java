/*
 * Closes the assistant menu on click by asking the activity to slide it out; the clicked view is
 * not used.
 */
package cn.brivovia.game9.activity;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * 助手界面关闭点击监听器，滑出菜单
 * 
 */
class AssistantDismissClickListener implements OnClickListener {
	
	/** Activity */
	final AssistantActivity activity;
	
	/**
	 * 构造助手界面关闭点击监听器
	 * 
	 * @param activity Activity
	 */
	AssistantDismissClickListener(AssistantActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.slideOutMenu();
	}

}
