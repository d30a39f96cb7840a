/*
 * Runnable that copies the net game ranks from IndexPage's home page data into the panel, then
 * refreshes the list and registers events, or shows the empty state. Without home data, the
 * panel's earlier list decides which.
 */
package cn.brivovia.game9.biz.main;

import cn.brivovia.game9.model.parcel.home.HomePageData;

class NetGameRankRefresher implements Runnable {

	final NetGameRankPanel panel;

	NetGameRankRefresher(NetGameRankPanel panel) {
		this.panel = panel;
	}

	@Override
	public void run() {
		HomePageData homePageData = IndexPage.getInstance().getHomePageData();
		if(homePageData!=null){
			panel.rankGames = homePageData.netGameRankGames;
		}
		if(panel.hasGames()){
			// 有数据
			panel.updateDataLoadState(2, true);
			panel.refreshRank();
			panel.registerEvents();
		}else{
			// 无数据
			panel.updateDataLoadState(5, true);
		}
	}
}
