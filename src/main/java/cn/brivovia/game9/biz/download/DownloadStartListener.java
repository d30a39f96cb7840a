/*
 * Callback given to DownloadManager2 when GameDownloader starts a download. On confirmation it
 * shows a toast naming the game that started downloading.
 */
package cn.brivovia.game9.biz.download;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.download.item.GameEntry;
import cn.brivovia.game9.module.download.OldApkActionListener;

final class DownloadStartListener implements OldApkActionListener {
	final GameDownloader owner;


	DownloadStartListener(GameDownloader owner) {
		this.owner = owner;
	}


	@Override
	public void onConfirm(GameEntry gameEntry) {
		// 在显示提示，说明启动下载了。
		final String text = gameEntry.getGameName() +"启动下载";
		BrivoViaClientApplication.getInstance().showAnimationsToast(text, null, 0, 0);
	}


	/**
	 * Declining does nothing here.
	 */
	@Override
	public void onCancel(GameEntry gameEntry) {}
}
