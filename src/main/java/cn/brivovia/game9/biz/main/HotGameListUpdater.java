/*
 * Stores the new stat items on the panel and attaches them to the game grid through putAdItems. It
 * then tells gameAdapter that its data changed, so the grid redraws.
 */
package cn.brivovia.game9.biz.main;

import java.util.ArrayList;

/**
 * Keeps the stat items of the hot game grid, attaches them to the grid and redraws it.
 */
class HotGameListUpdater implements Runnable {
	final HotGamePanel panel;
	final ArrayList items;

	HotGameListUpdater(HotGamePanel panel, ArrayList items) {
		this.panel = panel;
		this.items = items;
	}

	@Override
	public void run() {
		panel.gameItems = items;
		panel.putAdItems(panel.gameGrid, items);
		panel.gameAdapter.notifyDataSetChanged();
	}
}
