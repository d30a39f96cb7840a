/*
 * Turns the framework game returned by the server into a download entry and queues it with the
 * download manager, or shows a failure toast.
 */
package cn.brivovia.game9.activity;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.download.item.GameEntry;
import cn.brivovia.game9.model.parcel.game.base.Game;
import cn.brivovia.game9.module.download.DownloadManager2;

/**
 * Starts the download of the game the "Google framework" prompt asked for.
 */
class InstallTask implements Runnable {
	final MessageBoxActivity activity;
	final Game game;

	InstallTask(MessageBoxActivity activity, Game game) {
		this.activity = activity;
		this.game = game;
	}

	@Override
	public void run() {
		GameEntry entry = GameEntry.fromGame(game);
		// A null or empty entry cannot be downloaded, so the user gets the failure toast and
		// nothing is queued.
		if (entry != null && !entry.isEmpty()) {
			DownloadManager2.startDownload(null, entry, true, null, null);
		} else {
			BrivoViaClientApplication.getInstance().showAnimationsToast("\"谷歌框架\"下载失败", null, 0, 0);
		}
	}
}
