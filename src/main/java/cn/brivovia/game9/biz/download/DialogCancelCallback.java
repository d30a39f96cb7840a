/*
 * Dismiss hook for the download progress dialog: it marks the owning GameDownloader cancelled and
 * then lets the dialog close.
 */
package cn.brivovia.game9.biz.download;

import cn.brivovia.game9.biz.base.ui.DismissInterceptor;
import cn.brivovia.game9.biz.base.ui.SingleButtonDialog;

final class DialogCancelCallback implements DismissInterceptor {
	final GameDownloader owner;


	DialogCancelCallback(GameDownloader owner) {
		this.owner = owner;
	}


	@Override
	public boolean canDismiss(SingleButtonDialog dialog) {
		owner.markCancelled();
		// Returning true lets the dismissal go ahead after the cancel flag is set.
		return true;
	}
}
