/*
 * Turns the detail fragment's game into a download entry, attaches the tag as stat info and starts
 * the download for the fragment's activity with a callback bound to this task. If conversion
 * yields null or an empty entry, a toast reporting that the download could not be started is shown
 * instead.
 */
package cn.brivovia.game9.biz.webpage;

import cn.brivovia.game9.biz.download.item.GameEntry;
import cn.brivovia.game9.model.parcel.game.base.Game;
import cn.brivovia.game9.module.download.DownloadManager2;

class DownloadTask implements Runnable {
	final Game game;
	final Object tag;
	final GameDetailFragment fragment;

	DownloadTask(GameDetailFragment gamedetailfragment, Game game, Object obj) {
		fragment = gamedetailfragment;
		this.game = game;
		tag = obj;
	}

	@Override
	public void run() {
		GameEntry gameEntry = GameEntry.fromGame(game);
		if (gameEntry != null && !gameEntry.isEmpty()) {
			gameEntry.setStatInfo(tag);
			DownloadManager2.startDownload(null, gameEntry, true, new DownloadCallback(this), fragment.getActivity());
		} else {
			fragment.app.showAnimationsToast("启动下载任务失败.", null, 0, 0);
		}
	}
}
