/*
 * Animation listener used by SlidePanelLayout.hidePanel. When the animation starts, it sets the
 * content view, trigger view and panel to assistantMaxHeight. When it ends, it applies the slide
 * by changing the panel's right margin.
 */
package cn.brivovia.game9.biz.base.ui;

import android.view.animation.Animation;
import android.widget.LinearLayout;

/**
 * 处理动画开始和结束事件
 */
class HideAnimationListener implements Animation.AnimationListener {

	final SlidePanelLayout panel;

	/**
	 * 需要改变的layoutParams
	 */
	final LinearLayout.LayoutParams params;

	/**
	 * 变化宽度
	 */
	final int offset;

	HideAnimationListener(SlidePanelLayout pPanel, LinearLayout.LayoutParams params, int offset) {
		this.panel = pPanel;

		this.params = params;
		this.offset = offset;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		panel.contentParams.height = panel.assistantMaxHeight;
		panel.contentView.setLayoutParams(panel.contentParams);

		panel.triggerParams.height = panel.assistantMaxHeight;
		panel.triggerView.setLayoutParams(panel.triggerParams);

		this.params.height = panel.assistantMaxHeight;
		panel.setLayoutParams(this.params);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Removes the finished translation before the real position change, so the panel is drawn
		// only at its new margin.
		panel.clearAnimation();

		// The margin moves by offset but is held at or above -hiddenWidth; with hiddenWidth 120, a
		// margin of -120 and an offset of 120 give 0.
		params.rightMargin = Math.max(params.rightMargin + offset, -panel.hiddenWidth);
		panel.setLayoutParams(params);
	}

}
