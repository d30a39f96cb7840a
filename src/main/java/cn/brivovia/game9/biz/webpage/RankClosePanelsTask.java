/*
 * Delayed task posted by RankClickListener that closes both panels of the listener's page.
 */
package cn.brivovia.game9.biz.webpage;

class RankClosePanelsTask implements Runnable {
	final RankClickListener owner;

	RankClosePanelsTask(final RankClickListener owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.owner.hideCategoryPanel();
		owner.owner.hideRankPanel();
	}
}
