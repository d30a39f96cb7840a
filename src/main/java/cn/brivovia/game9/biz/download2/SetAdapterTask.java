/*
 * Installs the loaded games in the fragment's list. While the fragment is active, it replaces the
 * adapter with a new DownloadManagerAdapter, then updates the empty state and the app count.
 */
package cn.brivovia.game9.biz.download2;

import cn.brivovia.game9.biz.download.item.DownloadManagerAdapter;

import java.util.List;

class SetAdapterTask implements Runnable {
	final RefreshTask loader;
	final List games;

	SetAdapterTask(RefreshTask loader, List games) {
		this.loader = loader;
		this.games = games;
	}

	@Override
	public void run() {
		if (this.loader.fragment.isActive()) {
			this.loader.fragment.adapter = new DownloadManagerAdapter(this.games, this.loader.fragment.getActivity());
			this.loader.fragment.listView.setAdapter(this.loader.fragment.adapter);
			this.loader.fragment.updateEmptyState();
			this.loader.fragment.notifyAppCount();
		}
	}
}
