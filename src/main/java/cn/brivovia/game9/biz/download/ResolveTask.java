/*
 * Pool task that runs GameDownloader's record check and lookup off the caller's thread.
 */
package cn.brivovia.game9.biz.download;

final class ResolveTask implements Runnable {
	final GameDownloader owner;


	ResolveTask(GameDownloader owner) {
		this.owner = owner;
	}


	@Override
	public void run() {
		owner.resolveAndDownload();
	}
}
