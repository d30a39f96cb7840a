/*
 * Waits for the assistant screen's fade-out animation to end and then finishes the activity, so
 * the screen is not torn down while the animation is still playing.
 */
package cn.brivovia.game9.activity;

import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

/**
 * 助手界面淡出动画监听器
 * 
 */
class AssistantFinishAnimationListener implements AnimationListener {
	
	/** Activity */
	final AssistantActivity activity;
	
	/**
	 * 构造助手界面淡出动画监听器
	 * 
	 * @param activity Activity
	 */
	AssistantFinishAnimationListener(AssistantActivity activity) {
		this.activity = activity;
	}
	
	public void onAnimationStart(Animation animation) {
		// ignore
	}

	public void onAnimationEnd(Animation animation) {
		// Only the end callback acts, since start and repeat are ignored, so a repeating animation
		// finishes the activity only when it ends.
		activity.finish();
	}

	public void onAnimationRepeat(Animation animation) {
		// ignore
	}

}
