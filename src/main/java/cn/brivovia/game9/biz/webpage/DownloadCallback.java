package cn.brivovia.game9.biz.webpage;

import cn.brivovia.game9.biz.download.item.GameEntry;
import cn.brivovia.game9.module.download.OldApkActionListener;

/**
 * Listener passed to startDownload. Neither confirm nor cancel changes the fragment.
 */
class DownloadCallback implements OldApkActionListener {
	final DownloadTask task;

	DownloadCallback(DownloadTask downloadtask) {
		task = downloadtask;
	}

	@Override
	public void onConfirm(GameEntry item) {
	}

	@Override
	public void onCancel(GameEntry item) {
	}
}
