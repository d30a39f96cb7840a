/*
 * Swallows every touch on the view it is attached to by returning true, so touches never pass
 * through to views beneath it; the activity field is not read.
 */
package cn.brivovia.game9.activity;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

/**
 * 用户指南界面触摸事件消耗器 - 消耗所有触摸事件
 * 
 */
class UserGuideConsumeTouchListener implements OnTouchListener {
	
	/** Activity */
	final UserGuideActivity activity;
	
	/**
	 * 构造用户指南界面触摸事件消耗器
	 * 
	 * @param activity Activity
	 */
	UserGuideConsumeTouchListener(UserGuideActivity activity) {
		this.activity = activity;
	}

	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
}
