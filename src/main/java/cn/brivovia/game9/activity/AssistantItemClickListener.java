/*
 * Handles clicks on the assistant's article buttons. Each button's tag holds its article type. The
 * type is marked clicked and the button restyled once, and then the article is shown.
 */
package cn.brivovia.game9.activity;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

/**
 * 助手界面按钮点击监听器
 * 
 */
class AssistantItemClickListener implements OnClickListener {
	
	/** Activity */
	final AssistantActivity activity;
	
	/**
	 * 构造助手界面按钮点击监听器
	 * 
	 * @param activity Activity
	 */
	AssistantItemClickListener(AssistantActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		String type = (String)v.getTag();
		// Views with no tag or an empty tag are not article buttons and are ignored.
		if (type == null || "".equals(type)) {
			return;
		}
		
		// Marking and restyling happen only on the first click of a type; later clicks go straight
		// to showArticle. The view is cast to Button, so this listener belongs only on Button
		// views with a String tag.
		if (!activity.clickedObj.has(type)) {
			activity.markClicked(type);
			v.setBackgroundResource(activity.buttonClickedSelector);
			((Button)v).setTextColor(activity.textColorClicked);
		}
		activity.showArticle(type, true);
	}

}
