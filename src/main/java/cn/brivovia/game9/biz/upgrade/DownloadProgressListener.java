/*
 * Turns byte counts from the download into whole-number percentages and passes them to the owning
 * ApkDownloadTask.
 */
package cn.brivovia.game9.biz.upgrade;

import cn.brivovia.game9.api.request.DownloadListener;

class DownloadProgressListener implements DownloadListener {

	final ApkDownloadTask task;

	DownloadProgressListener(ApkDownloadTask task) {
		this.task = task;
	}

	@Override
	public void onProgress(long bytesRead, long contentLength) {
		// For 512 of 2048 bytes this gives 100*512/2048 = 25. An unknown or zero length reports 0.
		if (contentLength > 0) {
			task.postProgress(100 * bytesRead / contentLength);
		} else {
			task.postProgress(0L);
		}
	}

	@Override
	public void onComplete() {
	}

	@Override
	public void onError(Exception e) {
	}

}
