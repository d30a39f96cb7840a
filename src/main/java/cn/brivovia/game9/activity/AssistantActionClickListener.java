/*
 * Routes a click on the assistant screen's action button to the activity's strategy request, so
 * the button itself holds no logic.
 */
package cn.brivovia.game9.activity;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * 助手界面按钮点击监听器，请求攻略内容
 * 
 */
class AssistantActionClickListener implements OnClickListener {
	
	/** Activity */
	final AssistantActivity activity;
	
	/**
	 * 构造助手界面按钮点击监听器
	 * 
	 * @param activity Activity
	 */
	AssistantActionClickListener(AssistantActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.requestStrategy();
	}

}
