/*
 * When the splash fade-out ends, hides the splash view, records the guide-shown stat and shows the
 * full guide image, so the guide appears only once the splash is gone.
 */
package cn.brivovia.game9.activity;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

import cn.brivovia.game9.biz.stat.StatManager;

/**
 * Splash淡出动画监听器
 * 
 */
class UserGuideFadeOutListener implements AnimationListener {
	
	/** Activity */
	final UserGuideActivity activity;
	
	/**
	 * 构造Splash淡出动画监听器
	 *  
	 * @param activity Activity
	 */
	UserGuideFadeOutListener(UserGuideActivity activity) {
		this.activity = activity;
	}

	public void onAnimationStart(Animation animation) {
		// ignore
	}

	public void onAnimationEnd(Animation animation) {
		// GONE rather than INVISIBLE also frees the splash's layout space.
		activity.splashView.setVisibility(View.GONE);
		
		StatManager.getInstance().addStat("btn_userguideshow", "", "", "");
		
		activity.showFullGuideImage();
	}

	public void onAnimationRepeat(Animation animation) {
		// ignore
	}

}
