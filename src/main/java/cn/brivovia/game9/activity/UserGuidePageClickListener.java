/*
 * Opens the guide page bound to a clicked view; the page info is read from the view's tag, so each
 * clickable view must carry a GuidePageInfo tag.
 */
package cn.brivovia.game9.activity;

import android.view.View;
import android.view.View.OnClickListener;

import cn.brivovia.game9.biz.splash.GuidePageInfo;

/**
 * 用户指南界面图片点击监听器，打开对应页面
 * 
 */
class UserGuidePageClickListener implements OnClickListener {
	
	/** Activity */
	final UserGuideActivity activity;
	
	/**
	 * 构造用户指南界面图片点击监听器
	 * 
	 * @param activity Activity
	 */
	UserGuidePageClickListener(UserGuideActivity activity) {
		this.activity = activity;
	}

	public void onClick(final View v) {
		GuidePageInfo pageInfo = (GuidePageInfo)v.getTag();
		activity.openGuidePage(pageInfo);
	}
	
}
