/*
 * Side panel anchored to the right, whose visible part is set by a negative right margin: at
 * -hiddenWidth it sits partly off-screen, and at 0 it is fully shown. A click on the trigger or
 * the trigger text starts a SlideStepTask. That task calls hidePanel with a positive step or
 * showPanel with a negative one, on the UI thread. Each either plays a translate animation whose
 * listener resizes the views and sets the margin, or makes the same changes directly, and then
 * reports to the callback.
 */
package cn.brivovia.game9.biz.base.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import cn.brivovia.game9.R;
import cn.brivovia.game9.biz.assistant.AssistantActionListener;

/**
 * 侧边栏：可左右滑动
 */
public class SlidePanelLayout extends LinearLayout implements View.OnClickListener {
	/**
	 * 展开/收起回调
	 */
	protected AssistantActionListener callback;

	/**
	 * 隐藏部分的宽度，供动画监听器使用
	 */
	int hiddenWidth = 0;

	/**
	 * Length in milliseconds of both slide animations.
	 */
	private int duration = 200;

	/**
	 * 侧滑动画
	 */
	private TranslateAnimation showAnimation;
	private TranslateAnimation hideAnimation;

	/**
	 * Slide distance in pixels, equal to gameManageMargin; onClick passes it as +offset or
	 * -offset.
	 */
	private int offset;

	/**
	 * 触发按钮
	 */
	View triggerView;
	ViewGroup.LayoutParams triggerParams;

	/**
	 * 内容页面
	 */
	View contentView;
	ViewGroup.LayoutParams contentParams;

	private LinearLayout container;
	private CheckBox checkBox;

	private String statKey;
	/**
	 * When false, the next slide skips the animation; the non-animated path resets it to true, so
	 * a false value lasts for one slide only.
	 */
	boolean needAnimation = true;

	/**
	 * showPanel 时使用的高度
	 */
	int gameManageHeight;

	/**
	 * hidePanel 时使用的高度
	 */
	int assistantMaxHeight;

	public SlidePanelLayout(Context context, View triggerView, View triggerTextView, View contentView, CheckBox checkBox, int animOffset, int gameManageHeight, int gameManageMargin,
			int assistantMaxHeight, String statKey) {
		super(context);
		this.statKey = statKey;

		// The four values reach TranslateAnimation as fromXDelta, toXDelta, fromYDelta and
		// toYDelta. So showAnimation moves from 0 to -gameManageMargin pixels on X, and
		// hideAnimation from 0 to +gameManageMargin, with no vertical movement.
		showAnimation = createSlideAnimation(0, -gameManageMargin, 0, 0, duration);
		hideAnimation = createSlideAnimation(0, gameManageMargin, 0, 0, duration);

		offset = gameManageMargin;

		// 侧边栏布局
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(animOffset, gameManageHeight);
		this.gameManageHeight = gameManageHeight;
		this.assistantMaxHeight = assistantMaxHeight;
		// The panel starts hidden: with gameManageMargin 120, the right margin is -120 and
		// hiddenWidth becomes 120, the lower bound used by hidePanel's clamp.
		layoutParams.rightMargin = -offset;
		hiddenWidth = Math.abs(layoutParams.rightMargin);
		layoutParams.gravity = Gravity.RIGHT;

		setLayoutParams(layoutParams);
		setOrientation(LinearLayout.VERTICAL);

		// 侧边栏按钮
		this.triggerView = triggerView;
		// The trigger's and the content's existing LayoutParams are kept so their heights can be
		// changed later; both views must already have LayoutParams.
		triggerParams = triggerView.getLayoutParams();
		this.triggerView.setOnClickListener(this);
		triggerTextView.setOnClickListener(this);

		// 侧边栏内容
		this.contentView = contentView;
		contentParams = this.contentView.getLayoutParams();

		this.checkBox = checkBox;

		container = new LinearLayout(context);
		LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// The inner container fills the panel, less a bottom margin taken from resources;
		// addItemView adds children here.
		containerParams.bottomMargin = context.getResources().getDimensionPixelOffset(R.dimen.assistant_item_margin_bottom);
		container.setLayoutParams(containerParams);

		addView(container);
	}

	public void setCallback(AssistantActionListener callback) {
		this.callback = callback;
	}

	public void addItemView(View view) {
		container.addView(view);
	}

	@Override
	public void onClick(View v) {
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getLayoutParams();

		// The current margin decides the direction. With offset 120, a margin of -120 gives step
		// 120, which reaches hidePanel and raises the margin to 0. A margin of 0 gives step -120,
		// which reaches showPanel and lowers the margin to -120. While an animation runs the
		// margin still holds its old value, so a click then reads the earlier state.
		if (layoutParams.rightMargin < 0) { // 当前隐藏
			// 打开
			SlideStepTask slideStepTask = new SlideStepTask(this);
			slideStepTask.execute(offset);

			checkBox.setChecked(true);
		} else if (layoutParams.rightMargin >= 0) { // 当前展开
			// 关闭
			SlideStepTask slideStepTask = new SlideStepTask(this);
			slideStepTask.execute(-offset);

			checkBox.setChecked(false);
		}
	}

	/**
	 * 执行显示逻辑
	 */
	public void showPanel(LinearLayout.LayoutParams layoutParams, int step, boolean animation) {
		// With animation, the height and margin changes wait for ShowAnimationListener; without
		// it, they are applied at once with the same min(..., 0) clamp.
		this.needAnimation = animation;

		if (this.needAnimation) {
			// This plays hideAnimation, the +gameManageMargin translation, and
			// ShowAnimationListener applies the change when it ends.
			hideAnimation.setAnimationListener(new ShowAnimationListener(this, layoutParams, step));
			startAnimation(hideAnimation);
		} else {
			contentParams.height = gameManageHeight;
			contentView.setLayoutParams(contentParams);

			triggerParams.height = gameManageHeight;
			triggerView.setLayoutParams(triggerParams);

			layoutParams.height = gameManageHeight;
			layoutParams.rightMargin = Math.min(layoutParams.rightMargin + step, 0);
			setLayoutParams(layoutParams);

			this.needAnimation = true;
		}

		// The callback is called at once, before any animation ends. It must have been set through
		// setCallback, since it is not null-checked.
		callback.onBackWithUrl(statKey);
	}

	/**
	 * 执行隐藏逻辑
	 */
	public void hidePanel(LinearLayout.LayoutParams layoutParams, int step, boolean animation) {
		this.needAnimation = animation;

		if (this.needAnimation) {
			// This plays showAnimation, the -gameManageMargin translation, and
			// HideAnimationListener applies the change when it ends.
			showAnimation.setAnimationListener(new HideAnimationListener(this, layoutParams, step));
			startAnimation(showAnimation);
		} else {
			contentParams.height = assistantMaxHeight;
			contentView.setLayoutParams(contentParams);

			triggerParams.height = assistantMaxHeight;
			triggerView.setLayoutParams(triggerParams);

			layoutParams.height = assistantMaxHeight;
			// Clamped at -hiddenWidth, so repeated steps cannot push the panel further off-screen
			// than its starting position.
			layoutParams.rightMargin = Math.max(layoutParams.rightMargin + step, -hiddenWidth);
			setLayoutParams(layoutParams);

			this.needAnimation = true;
		}

		// As in showPanel, this reports at once and needs the callback to be set.
		callback.onHideWithUrl(statKey);
	}

	/**
	 * 创建侧边栏平移动画
	 */
	private TranslateAnimation createSlideAnimation(float fromXType, float fromXValue, float toXType, float toXValue, int duration) {
		TranslateAnimation translateAnimation = new TranslateAnimation(fromXType, fromXValue, toXType, toXValue);
		// OvershootInterpolator makes the slide pass its end point slightly and then settle back.
		translateAnimation.setInterpolator(new OvershootInterpolator());
		translateAnimation.setDuration(duration);
		return translateAnimation;
	}

	public void setNeedAnimation(boolean needAnimation) {
		this.needAnimation = needAnimation;
	}
	
}
