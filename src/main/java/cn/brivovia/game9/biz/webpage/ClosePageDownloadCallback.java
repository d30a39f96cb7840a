/*
 * Listener given to the old-APK prompt of a SelectedGamesDownloader; both answers reach the same
 * recommendPage through the task field, and the GameEntry argument is ignored.
 */
package cn.brivovia.game9.biz.webpage;

import cn.brivovia.game9.biz.download.item.GameEntry;
import cn.brivovia.game9.module.download.OldApkActionListener;

/**
 * The page closes whether the user confirms or cancels.
 */
class ClosePageDownloadCallback implements OldApkActionListener {
	final SelectedGamesDownloader task;

	ClosePageDownloadCallback(SelectedGamesDownloader task) {
		this.task = task;
	}

	public void onConfirm(GameEntry gameEntry) {
		this.task.recommendPage.closePage();
	}

	public void onCancel(GameEntry gameEntry) {
		this.task.recommendPage.closePage();
	}
}
