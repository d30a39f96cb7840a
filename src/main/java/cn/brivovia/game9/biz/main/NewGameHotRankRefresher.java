/*
 * Runnable that copies the new game rank list from IndexPage's home page data into the panel, then
 * refreshes the games and registers download listeners, or shows the empty state. Without home
 * data, the panel's earlier games decide which.
 */
package cn.brivovia.game9.biz.main;

import cn.brivovia.game9.model.parcel.home.HomePageData;

class NewGameHotRankRefresher implements Runnable {

	final NewGameHotRankPanel panel;

	NewGameHotRankRefresher(NewGameHotRankPanel panel) {
		this.panel = panel;
	}

	@Override
	public void run() {
		HomePageData homePageData = IndexPage.getInstance().getHomePageData();
		if(homePageData!=null){
			panel.games = homePageData.newGameRankGames;
		}
		if(panel.hasGames()){
			// 有数据
			panel.updateDataLoadState(2, true);
			panel.refreshGames();
			panel.registerDownloadListeners();
		}else{
			// 无数据
			panel.updateDataLoadState(5, true);
		}
	}
}
