/*
 * Runnable that hands a new list to the rank panel's adapter and then asks the panel to refresh
 * its display.
 */
package cn.brivovia.game9.biz.main;

import java.util.List;

class NetGameRankListUpdater implements Runnable {

	final NetGameRankPanel panel;
	final List list;

	NetGameRankListUpdater(NetGameRankPanel panel, List list) {
		this.panel = panel;
		this.list = list;
	}

	@Override
	public void run() {
		panel.rankAdapter.setDataList(list);
		panel.notifyAdapter();
	}

}
