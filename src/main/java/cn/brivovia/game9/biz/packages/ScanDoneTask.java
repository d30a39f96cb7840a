package cn.brivovia.game9.biz.packages;

import android.view.View;

class ScanDoneTask implements Runnable {

	final ScanPacketsTask task;

	ScanDoneTask(ScanPacketsTask task) {
		this.task = task;
	}

	/**
	 * The adapter is built even for an empty list. In that case the scanning view is hidden and
	 * the empty notice replaces the list.
	 */
	public void run() {
		if (task.fragment.packetItems.size() > 0) {
			task.fragment.listView.setVisibility(View.VISIBLE);
			task.fragment.emptyView.setVisibility(View.GONE);
			task.fragment.networkErrorView.setVisibility(View.GONE);
		} else {
			task.fragment.listView.setVisibility(View.GONE);
			task.fragment.emptyView.setVisibility(View.VISIBLE);
			task.fragment.scanningView.setVisibility(View.GONE);
		}
		task.fragment.adapter = new PacketAdapter(task.fragment, task.fragment.packetItems);
		task.fragment.listView.setAdapter(task.fragment.adapter);
		task.fragment.refreshTips();
	}
}
