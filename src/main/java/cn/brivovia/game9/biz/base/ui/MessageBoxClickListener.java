/*
 * Routes clicks from a MessageBox's two buttons to its package-private handlers by comparing the
 * clicked view by identity. Clicks from other views are ignored.
 */
package cn.brivovia.game9.biz.base.ui;

import android.view.View;

final class MessageBoxClickListener implements View.OnClickListener {

	final MessageBox dialog;

	MessageBoxClickListener(MessageBox dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		if (dialog.positiveButton == v) {
			dialog.onPositiveClick();
		} else if (dialog.negativeButton == v) {
			dialog.onNegativeClick();
		}
	}
}
