/*
 * Posted task that shows GameDownloader's progress dialog while the game lookup is running.
 */
package cn.brivovia.game9.biz.download;

final class ShowLinkProgressTask implements Runnable {
	final GameDownloader owner;


	ShowLinkProgressTask(GameDownloader owner) {
		this.owner = owner;
	}


	@Override
	public void run() {
		owner.showLinkProgress();
	}
}
