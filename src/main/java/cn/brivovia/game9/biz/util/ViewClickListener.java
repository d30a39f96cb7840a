/*
 * Click handler for the toast's whole content view: runs the wrapped listener when it is not null,
 * then hides the WindowToast in every case.
 */
package cn.brivovia.game9.biz.util;

import android.view.View;

import cn.brivovia.game9.biz.base.ui.WindowToast;

final class ViewClickListener implements View.OnClickListener {
	ViewClickListener(View.OnClickListener listener, WindowToast toast) {
		this.listener = listener;
		this.toast = toast;
	}
	
	final View.OnClickListener listener;
	final WindowToast toast;
	
	@Override
	public void onClick(View v) {
		if (listener != null) {
			listener.onClick(v);
		}
		toast.hide();
	}
}
