/*
 * Drives the detail panel's lifetime around its animations. An entering animation shows the panel
 * as it starts. A leaving animation hides it at the end, destroys its web view, detaches it from
 * menuView and clears activity.detailPanel. After a leaving animation ends, detailPanel is null,
 * so a new panel must be created before showing one again.
 */
package cn.brivovia.game9.activity;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

/**
 * 进入和离开页面动画监听器
 * 
 */
class AssistantPageAnimationListener implements AnimationListener {
	
	/** Activity */
	final AssistantActivity activity;
	
	/** true - 动画是进入的 */
	final boolean visible;
	
	/**
	 * 构造进入和离开页面动画监听器
	 * 
	 * @param activity Activity
	 * @param visible true - 动画是进入的
	 */
	AssistantPageAnimationListener(AssistantActivity activity,
			boolean visible) {
		this.activity = activity;
		this.visible = visible;
	}
	
	public void onAnimationStart(Animation animation) {
		if (visible) {
			// Showing at start rather than at end lets the panel be seen while it animates in.
			activity.detailPanel.getView().setVisibility(View.VISIBLE);
		}
	}

	public void onAnimationEnd(Animation animation) {
		if (!visible) {
			activity.detailPanel.getView().setVisibility(View.GONE);
			
			// The web view is destroyed while the panel is still reachable, before it is removed
			// from menuView and the reference is dropped.
			activity.detailPanel.destroyWebView();
			activity.menuView.removeView(activity.detailPanel.getView());
			activity.detailPanel = null;
		}
	}

	public void onAnimationRepeat(Animation animation) {
		// ignore
	}

}
