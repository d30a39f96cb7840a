/*
 * After the assistant's entry animation ends, reads the package name the screen was started with,
 * stores it as the activity's articleId and requests the strategy content. The request therefore
 * starts only once the screen has finished animating in.
 */
package cn.brivovia.game9.activity;

import android.content.Intent;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

/**
 * 从意图创建的助手界面进入动画监听器
 * 
 */
class AssistantIntentAnimationListener implements AnimationListener {
	
	/** Activity */
	final AssistantActivity activity;
	
	/**
	 * 构造从意图创建的助手界面进入动画监听器
	 * 
	 * @param activity Activity
	 */
	AssistantIntentAnimationListener(AssistantActivity activity) {
		this.activity = activity;
	}
	
	public void onAnimationStart(Animation animation) {
		// ignore
	}

	public void onAnimationEnd(Animation animation) {
		Intent i = activity.getIntent();
		if (i != null) {
			// getStringExtra returns null when the extra is absent, so articleId can become null
			// here and the request still runs.
			activity.articleId = i.getStringExtra("pkgName");
			// The extra is consumed. If this listener fires again for the same intent, it finds no
			// pkgName and sets articleId to null.
			i.removeExtra("pkgName");	// 读取后从意图中移除
			
			activity.requestStrategy();
		}
	}

	public void onAnimationRepeat(Animation animation) {
		// ignore
	}

}
