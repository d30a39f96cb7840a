/*
 * Relays a cancel of the progress dialog, such as a back press, to GameDownloader so that the
 * pending download is marked cancelled.
 */
package cn.brivovia.game9.biz.download;

import android.content.DialogInterface;

final class DownloadCancelListener implements DialogInterface.OnCancelListener {
	final GameDownloader owner;


	DownloadCancelListener(GameDownloader owner) {
		this.owner = owner;
	}


	@Override
	public void onCancel(DialogInterface dialog) {
		owner.onDialogCancel();
	}
}
