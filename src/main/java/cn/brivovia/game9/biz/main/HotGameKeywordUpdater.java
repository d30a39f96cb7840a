/*
 * Wraps one setData call on the hot game panel's slide view so it can be posted as a Runnable.
 */
package cn.brivovia.game9.biz.main;

/**
 * Gives the banner of the hot game panel its image urls.
 */
class HotGameKeywordUpdater implements Runnable {
	final HotGamePanel panel;
	final String[] imageUrls;

	HotGameKeywordUpdater(HotGamePanel panel, String[] imageUrls) {
		this.panel = panel;
		this.imageUrls = imageUrls;
	}

	@Override
	public void run() {
		panel.slideView.setData(imageUrls);
	}
}
