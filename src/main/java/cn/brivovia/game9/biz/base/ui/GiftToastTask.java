/*
 * Runnable that builds and shows a clickable popup telling the user the current game has gifts to
 * claim, but only while the host is still showing. A click on the popup opens the gift list
 * through GiftListClickListener.
 */
package cn.brivovia.game9.biz.base.ui;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import cn.brivovia.game9.R;

/**
 * Toast提示任务，用于提示游戏有可领礼包，点击toast进入礼包列表
 */
class GiftToastTask implements Runnable {

	final GiftTaskHolder outer;

	GiftToastTask(GiftTaskHolder pOuter) {
		outer = pOuter;
	}

	public void run() {
		// Returns early if the host is no longer showing, since the popup is attached to the host
		// activity's decor view.
		if (outer.host.isShowing() == false) {
			return;
		}

		final PopupToast toast = PopupToast.create(outer.host.activity, outer.host.activity.getWindow().getDecorView());
		ToastAnimationView toastAnimView = new ToastAnimationView(outer.host.activity);
		toastAnimView.setTitle("[" + outer.host.gameInfo.appName + "]有可领礼包，");
		StringBuilder subTitleBuilder = new StringBuilder("请点击领取");

		SpannableStringBuilder spanSubTitle = new SpannableStringBuilder(subTitleBuilder.toString());
		// The span covers index 1 up to the end of the five-character subtitle, so every character
		// except the first is drawn in ARGB colour 0xFFFF8800.
		spanSubTitle.setSpan(new ForegroundColorSpan(0xFFFF8800), 1, subTitleBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		toastAnimView.setSubTitle(null, spanSubTitle);
		toastAnimView.setIcon(cn.brivovia.game9.R.drawable.toast_icon_gift);
		toast.setPopupView(toastAnimView.getView());
		toast.setDurationType(1);
		// The listener gets this task so it can read the game info, and the toast so it can
		// dismiss it.
		toast.setOnClickListener2(new GiftListClickListener(this, toast));
		toast.show();
	}

}
