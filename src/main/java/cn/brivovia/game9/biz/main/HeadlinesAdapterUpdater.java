/*
 * Builds a new HeadlinesAdapter from the picture ad and the word ads and sets it on the headline
 * list. It then stores the stat items on the panel, passes them to putAdItems for that list, and
 * refreshes.
 */
package cn.brivovia.game9.biz.main;

import java.util.ArrayList;
import java.util.List;

import cn.brivovia.game9.model.parcel.game.base.Adm;

/**
 * Gives the headline list a new adapter over the ads and keeps their stat items for impression
 * reports.
 */
class HeadlinesAdapterUpdater implements Runnable {
	final HeadlinesPanel panel;
	final Adm picAdm;
	final List wordAdms;
	final ArrayList items;

	HeadlinesAdapterUpdater(HeadlinesPanel panel, Adm picAdm, List wordAdms, ArrayList items) {
		this.panel = panel;
		this.picAdm = picAdm;
		this.wordAdms = wordAdms;
		this.items = items;
	}

	@Override
	public void run() {
		// The adapter is replaced, not updated, so panel.adapter and the list's adapter are always
		// the same new object.
		panel.adapter = new HeadlinesAdapter(panel, picAdm, wordAdms);
		panel.listView.setAdapter(panel.adapter);
		panel.headlineItems = items;
		panel.putAdItems(panel.listView, items);
		panel.refreshAdapter();
	}
}
