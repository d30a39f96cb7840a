/*
 * Gives the panel's topics to its adapter, sets that adapter on the list, and calls
 * setListViewHeightBasedOnChildren last, once the new topics are in place.
 */
package cn.brivovia.game9.biz.main;

/**
 * Shows the panel's topics in its list.
 */
class NewGameTipoffRefresh implements Runnable {
	final NewGameTipoffPanel panel;

	NewGameTipoffRefresh(NewGameTipoffPanel panel) {
		this.panel = panel;
	}

	@Override
	public void run() {
		panel.adapter.setTopics(panel.topics);
		panel.listView.setAdapter(panel.adapter);
		panel.listView.setListViewHeightBasedOnChildren();
	}
}
