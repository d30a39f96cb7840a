/*
 * Runnable that reads home page data from the IndexPage singleton. When that data exists, its
 * dailyRecommend replaces panel.game, and a null dailyRecommend clears it; missing data keeps the
 * old game. With a game, it sets load state 2, shows the game and registers download listeners.
 * Otherwise it sets load state 5.
 */
package cn.brivovia.game9.biz.main;

import cn.brivovia.game9.model.parcel.home.HomePageData;

/**
 * Takes the daily game from the current home page data into the panel, then shows it or the
 * empty state.
 */
class DailyRecommendRefresher implements Runnable {
	final DailyRecommendPanel panel;

	DailyRecommendRefresher(DailyRecommendPanel panel) {
		this.panel = panel;
	}

	@Override
	public void run() {
		HomePageData homePageData = IndexPage.getInstance().getHomePageData();
		if (homePageData != null) {
			panel.game = homePageData.dailyRecommend;
		}
		if (panel.game != null) {
			panel.updateDataLoadState(2, true);
			panel.showRecommend();
			panel.registerDownloadListeners();
		} else {
			panel.updateDataLoadState(5, true);
		}
	}
}
