/*
 * Restarts the auto-scroll timer on every touch: when autoScrollDelay is positive, any pending
 * message 102 is dropped and a new one is scheduled a full delay later. It returns false so the
 * touch still reaches the view.
 */
package cn.brivovia.game9.activity;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

/**
 * 用户指南界面触摸监听器 - 触摸时重新计时自动翻页
 * 
 */
class UserGuideTouchListener implements OnTouchListener {
	
	/** Activity */
	final UserGuideActivity activity;
	
	/**
	 * 构造用户指南界面触摸监听器
	 * 
	 * @param activity Activity
	 */
	UserGuideTouchListener(UserGuideActivity activity) {
		this.activity = activity;
	}

	public boolean onTouch(View v, MotionEvent event) {
		if (activity.autoScrollDelay > 0) {
			// Removing first keeps at most one scroll message pending.
			activity.scrollHandler.removeMessages(102);
			activity.scrollHandler.sendEmptyMessageDelayed(102, activity.autoScrollDelay);
		}
		return false;
	}

}
