/*
 * Delayed task posted by CategoryClickListener that closes both panels of the listener's page.
 */
package cn.brivovia.game9.biz.webpage;

class ClosePanelsTask implements Runnable {
	final CategoryClickListener owner;

	ClosePanelsTask(final CategoryClickListener owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.owner.hideCategoryPanel();
		owner.owner.hideRankPanel();
	}
}
