/*
 * Shows toasts whose view is inflated from a layout and filled from an AnimationsToastInfo, and
 * can hold some of them back in a static queue until flushPending is called. show and showOrQueue
 * either queue the info or pass it to showToast. showToast inflates the layout, binds icon, title
 * and content in that order, and hands the view to a Toast. The queue is shared by all callers and
 * is only touched while holding queueLock. flushPending replays it in insertion order and then
 * empties it.
 */
package cn.brivovia.game9.biz.base.ui;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.brivovia.game9.R;
import cn.brivovia.game9.activity.MainActivity;
import cn.brivovia.game9.model.pojo.AnimationsToastInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 动画Toast显示中心,用来管理一系列有关Toast的显示问题,<br>
 * 该中心也可以控制显示队列的问题
 *
 */
public class AnimationToastHelper {

	// Pending Toasts
	private static List pendingToasts = new ArrayList();
	/**
	 * Lock object for pendingToasts, which holds AnimationsToastInfo objects in a raw list; both
	 * the add in showOrQueue and the replay-and-clear in flushPending synchronize on it.
	 */
	private static final Object queueLock = new Object();

	/**
	 * Same as showOrQueue with no spannable, so the content line shows pInfo.content as plain
	 * text.
	 */
	public static void show(AnimationsToastInfo pInfo, Context pContext) {
		showOrQueue(pInfo, pContext, null);
	}
	
	/**
	 * spannable only replaces the content text: if pInfo.content is empty the content view is
	 * hidden and the spannable is never shown.
	 */
	public static void showOrQueue(AnimationsToastInfo pInfo, Context pContext, SpannableStringBuilder spannable){
		
		if (pInfo == null) {// null保护
			return;
		}
		
		// Queued only when showAfterUserGuide is set and MainActivity.getInstance() returns
		// null; otherwise the toast is shown immediately.
		if (pInfo.showAfterUserGuide) {// 如果是在用户引导之后显示,并且用户引导还没有显示,则进入等待队列
			if (MainActivity.getInstance() == null) {
				synchronized (queueLock) {
					pendingToasts.add(pInfo);
				}
				return;
			}
		}
		showToast(pInfo, pContext, spannable);
	}

	/**
	 * 显示等待队列中的Toast并清空队列
	 */
	public static void flushPending(Context pContext) {

		synchronized (queueLock) {
			// Queued toasts are shown with a null spannable, so any styled text is dropped and
			// plain content is used; showToast runs while the lock is held.
			for (Object aPendingToasts : pendingToasts) {
				AnimationsToastInfo aInfo = (AnimationsToastInfo) aPendingToasts;
				showToast(aInfo, pContext, null);
			}
			// Cleared only after every entry has been shown, so each queued toast appears once.
			pendingToasts.clear();
		}

	}

	/**
	 * 此方法为内部私有方法,不需外面调用
	 */
	private static void showToast(AnimationsToastInfo pInfo, Context pContext, SpannableStringBuilder spannable) {
		LayoutInflater inflater = (LayoutInflater) pContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout anim;
		// A layoutId of 0 selects the default toast_animation layout. A custom layout must have a
		// LinearLayout root and contain title1 and title2 views, since those are used without a
		// null check; the image view is optional.
		if (pInfo.layoutId == 0) {
			anim = (LinearLayout) inflater.inflate(R.layout.toast_animation, null);
		} else {
			anim = (LinearLayout) inflater.inflate(pInfo.layoutId, null);
		}

		// bindTitle must run before bindContent, which receives the title view so it can let the
		// title wrap when there is no content.
		ImageView image = bindIcon(pContext, anim, pInfo);
		TextView title1 = bindTitle(pContext, anim, pInfo);
		TextView title2 = bindContent(pContext, anim, title1, pInfo ,spannable);

		Toast toast = new Toast(pContext);
		// duration goes straight to Toast.setDuration, so it is expected to be Toast.LENGTH_SHORT
		// or Toast.LENGTH_LONG.
		toast.setDuration(pInfo.duration);
		toast.setView(anim);
		toast.show();
	}

	/**
	 * 绑定Icon
	 */
	private static ImageView bindIcon(Context pContxt, ViewGroup pAnim, AnimationsToastInfo pInfo) {
		ImageView image = (ImageView) pAnim.findViewById(R.id.image);
		if (image != null) {
			// An icon id of 0 sets the image to GONE, so it takes no space instead of leaving an
			// empty slot.
			if (pInfo.iconDrawableId == 0) {
				image.setVisibility(View.GONE);
			} else {
				image.setBackgroundDrawable(pContxt.getResources().getDrawable(pInfo.iconDrawableId));
			}
		}
		return image;
	}

	/**
	 * 绑定Title
	 */
	private static TextView bindTitle(Context pContext, ViewGroup pAnim, AnimationsToastInfo pInfo) {
		TextView title1 = (TextView) pAnim.findViewById(R.id.title1);
		if (!TextUtils.isEmpty(pInfo.title)) {
			title1.setText(pInfo.title);
		} else {
			// 如果标题为空，则隐藏
			title1.setVisibility(View.GONE);
		}
		return title1;
	}

	/**
	 * 绑定内容
	 */
	private static TextView bindContent(Context pContext, ViewGroup pAnim, TextView pTitle1, AnimationsToastInfo pInfo, SpannableStringBuilder spannable) {
		TextView title2 = ((TextView) pAnim.findViewById(R.id.title2));
		if (!TextUtils.isEmpty(pInfo.content)) {
			if (spannable != null) {
				title2.setText(spannable);
			} else {
				title2.setText(pInfo.content);
			}
		} else {
			// 如果内容是空，则隐藏
			title2.setVisibility(View.GONE);
			// With no content line, the title is switched to multi-line so it can wrap.
			pTitle1.setSingleLine(false);
		}
		return title2;
	}

}
