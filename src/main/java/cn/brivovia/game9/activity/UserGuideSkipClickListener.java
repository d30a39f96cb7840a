/*
 * Skip button handler. It records a stat with the current page's id when the page has a
 * GuidePageInfo tag. During a first-time guide not yet entered, it also records the page number.
 * It then calls enterMainSafely(null, true).
 */
package cn.brivovia.game9.activity;

import android.view.View;
import android.view.View.OnClickListener;

import cn.brivovia.game9.biz.splash.GuidePageInfo;
import cn.brivovia.game9.biz.stat.StatManager;

/**
 * 用户指南界面跳过点击监听器
 * 
 */
class UserGuideSkipClickListener implements OnClickListener {
	
	/** Activity */
	final UserGuideActivity activity;
	
	/**
	 * 构造用户指南界面跳过点击监听器
	 * 
	 * @param activity Activity
	 */
	UserGuideSkipClickListener(UserGuideActivity activity) {
		this.activity = activity; 
	}

	public void onClick(View v) {
		// Without pages or a pager there is no current page, so the click does nothing, not even
		// entering the main screen.
		if (activity.pageViews == null || activity.viewPager == null) {
			return;
		}
		
		try {
			View currentView = activity.pageViews.get(activity.viewPager.getCurrentItem());
			Object tag = currentView.getTag();
			if (tag != null) {
				GuidePageInfo pageInfo = (GuidePageInfo)tag;
				StatManager.getInstance().addStat("btn_skip", pageInfo.id + "", "", "");
			}
			
			if (activity.needUserGuide && !activity.entered) {
				// getCurrentItem is zero-based, so the third page is recorded as "3".
				StatManager.getInstance().addStat("btn_userguideskip", (activity.viewPager.getCurrentItem() + 1) + "", "", "");
			}
		} catch (Exception e) {
			// ignore if error
		}
		
		// Reached whether or not the stats succeeded, since their exceptions are ignored.
		activity.enterMainSafely(null, true);
	}

}
