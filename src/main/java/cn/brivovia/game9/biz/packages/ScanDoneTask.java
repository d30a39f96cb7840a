package cn.brivovia.game9.biz.packages;

import android.view.View;

class ScanDoneTask implements Runnable {

	final ScanPacketsTask task;

	ScanDoneTask(ScanPacketsTask task) {
		this.task = task;
	}

	/**
	 * The adapter is built even for an empty list. In that case only the scanning view is hidden,
	 * and the other views keep their state.
	 */
	public void run() {
		if (task.fragment.packetItems.size() > 0) {
			task.fragment.listView.setVisibility(View.VISIBLE);
			task.fragment.emptyView.setVisibility(View.GONE);
			task.fragment.networkErrorView.setVisibility(View.GONE);
		} else {
			task.fragment.scanningView.setVisibility(View.GONE);
		}
		task.fragment.adapter = new PacketAdapter(task.fragment, task.fragment.packetItems);
		task.fragment.listView.setAdapter(task.fragment.adapter);
		task.fragment.refreshTips();
	}
}
