/*
 * Copies hotGame from IndexPage's home page data when that data exists. Null data leaves the
 * panel's earlier hotGame in place. If the panel then has content, it sets load state 2, refreshes
 * and registers events; otherwise it sets load state 5.
 */
package cn.brivovia.game9.biz.main;

import cn.brivovia.game9.model.parcel.home.HomePageData;

/**
 * Takes the hot games and banner ads from the current home page data into the panel, then shows
 * them or the empty state.
 */
class HotGameRefresh implements Runnable {
	final HotGamePanel panel;

	HotGameRefresh(HotGamePanel panel) {
		this.panel = panel;
	}

	@Override
	public void run() {
		HomePageData homePageData = IndexPage.getInstance().getHomePageData();
		if (homePageData != null) {
			panel.hotGame = homePageData.hotGame;
		}
		if (panel.hasContent()) {
			panel.updateDataLoadState(2, true);
			panel.refreshContent();
			panel.registerEvents();
		} else {
			panel.updateDataLoadState(5, true);
		}
	}
}
