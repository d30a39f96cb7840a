/*
 * Animation listener used by SlidePanelLayout.showPanel. When the animation starts, it sets the
 * content view, trigger view and panel to gameManageHeight. When it ends, it moves the panel's
 * right margin by offset.
 */
package cn.brivovia.game9.biz.base.ui;

import android.view.animation.Animation;
import android.widget.LinearLayout;

/**
 * 处理动画开始和结束事件
 */
class ShowAnimationListener implements Animation.AnimationListener {

	final SlidePanelLayout panel;
	
	/**
	 * 需要改变的layoutParams
	 */
	final LinearLayout.LayoutParams params;

	/**
	 * 变化宽度
	 */
	final int offset;

	ShowAnimationListener(SlidePanelLayout pPanel, LinearLayout.LayoutParams params, int offset) {
		this.panel = pPanel;

		this.params = params;
		this.offset = offset;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		panel.contentParams.height = panel.gameManageHeight;
		panel.contentView.setLayoutParams(panel.contentParams);

		panel.triggerParams.height = panel.gameManageHeight;
		panel.triggerView.setLayoutParams(panel.triggerParams);

		this.params.height = panel.gameManageHeight;
		panel.setLayoutParams(this.params);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		panel.clearAnimation();

		// The margin is capped at 0: a margin of 0 with offset -120 becomes -120, while a margin
		// of -40 with offset 120 stops at 0.
		params.rightMargin = Math.min(params.rightMargin + offset, 0);
		panel.setLayoutParams(params);
	}

}
