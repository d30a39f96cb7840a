/*
 * Runnable that tells the panel's navigation adapter its data changed and then makes the
 * navigation grid visible.
 */
package cn.brivovia.game9.biz.main;

import android.view.View;

class NavigationPanelUpdater implements Runnable {

	final NavigationPanel navigationPanel;

	NavigationPanelUpdater(NavigationPanel newDailyPanel) {
		this.navigationPanel = newDailyPanel;
	}

	@Override
	public void run() {
		navigationPanel.navAdapter.notifyDataSetChanged();
		navigationPanel.navGrid.setVisibility(View.VISIBLE);
	}

}
