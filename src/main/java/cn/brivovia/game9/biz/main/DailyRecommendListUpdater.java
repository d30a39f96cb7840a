/*
 * Runnable that puts the given entries into panel.adapter and then calls panel.refreshList, so the
 * adapter holds the new rows before the list is redrawn.
 */
package cn.brivovia.game9.biz.main;

import java.util.List;

/**
 * Puts the daily game row into the panel's adapter, then redraws the list.
 */
class DailyRecommendListUpdater implements Runnable {
	final DailyRecommendPanel panel;
	final List entries;

	DailyRecommendListUpdater(DailyRecommendPanel panel, List entries) {
		this.panel = panel;
		this.entries = entries;
	}

	@Override
	public void run() {
		panel.adapter.setItems(entries);
		panel.refreshList();
	}
}
