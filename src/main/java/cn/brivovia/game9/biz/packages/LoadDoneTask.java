/*
 * Finishes the online load after LoadPacketsTask: sorts packetItems with PacketComparator, then
 * shows either the list or the empty notice.
 */
package cn.brivovia.game9.biz.packages;

import android.view.View;

import java.util.Collections;

class LoadDoneTask implements Runnable {

	final LoadPacketsTask task;

	LoadDoneTask(LoadPacketsTask loadpacketstask) {
		task = loadpacketstask;
	}

	public void run() {
		PacketComparator packetcomparator = new PacketComparator(task.fragment);
		if (task.fragment.packetItems == null) {
			return;
		}
		Collections.sort(task.fragment.packetItems, packetcomparator);
		if (task.fragment.packetItems.size() > 0) {
			task.fragment.listView.setVisibility(View.VISIBLE);
			task.fragment.emptyView.setVisibility(View.GONE);
			task.fragment.networkErrorView.setVisibility(View.GONE);
			// The new adapter wraps the fragment's own list, so later removals from packetItems
			// appear after notifyDataSetChanged.
			task.fragment.adapter = new PacketAdapter(task.fragment, task.fragment.packetItems);
			task.fragment.listView.setAdapter(task.fragment.adapter);
		} else {
			task.fragment.networkErrorView.setVisibility(View.GONE);
			task.fragment.emptyView.setVisibility(View.VISIBLE);
			task.fragment.listView.setVisibility(View.GONE);
			task.fragment.scanningView.setVisibility(View.GONE);
		}
		// refreshTips also hides the loading view in both branches.
		task.fragment.refreshTips();
	}
}
