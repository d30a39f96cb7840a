/*
 * Routes clicks from a FollowSuccessMessageBox's two buttons to its package-private click handlers
 * by comparing the clicked view by identity. Clicks from any other view are ignored.
 */
package cn.brivovia.game9.biz.base.ui;

import android.view.View;

final class FollowSuccessClickListener implements View.OnClickListener {

	final FollowSuccessMessageBox dialog;

	FollowSuccessClickListener(FollowSuccessMessageBox dialog) {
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
