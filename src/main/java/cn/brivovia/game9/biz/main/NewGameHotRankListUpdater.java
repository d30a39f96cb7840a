/*
 * Runnable that hands a new list to the hot rank panel's adapter and then asks the panel to
 * refresh its display.
 */
package cn.brivovia.game9.biz.main;

import java.util.List;

class NewGameHotRankListUpdater implements Runnable {

	final NewGameHotRankPanel panel;
	final List list;

	NewGameHotRankListUpdater(NewGameHotRankPanel panel, List list) {
		this.panel = panel;
		this.list = list;
	}

	@Override
	public void run() {
		panel.adapter.setDataList(list);
        panel.notifyAdapter();
	}

}
