/*
 * Posted by GameDownloader to show the "already downloading" toast for the given app name.
 */
package cn.brivovia.game9.biz.download;

final class NotifyDownloadingTask implements Runnable {
	final GameDownloader owner;
	final String appName;


	NotifyDownloadingTask(GameDownloader owner, String appName) {
		this.owner = owner;
		this.appName = appName;
	}


	@Override
	public void run() {
		owner.showDownloadingToast(appName);
	}
}
