/*
 * Success path of a packet delete: removes the row at the confirmed position, updates the list and
 * its notices, closes the spinner and reports the freed size.
 */
package cn.brivovia.game9.biz.packages;

import android.view.View;

class RemoveItemTask implements Runnable {

	final DeleteTask task;

	RemoveItemTask(DeleteTask deletetask) {
		task = deletetask;
	}

	public void run() {
		synchronized (PacketManagerFragment.DATA_LOCK) {
			int position = Integer.parseInt(task.task.tag.toString());
			// The position was captured when the dialog opened; the bounds check skips removal if
			// the list has shrunk since.
			if (position >= 0 && position < task.task.fragment.packetItems.size()) {
				task.task.fragment.packetItems.remove(position);
			}
		}
		task.task.fragment.adapter.notifyDataSetChanged();
		if (task.task.fragment.packetItems.size() > 0) {
			task.task.fragment.listView.setVisibility(View.VISIBLE);
			task.task.fragment.emptyView.setVisibility(View.GONE);
			task.task.fragment.networkErrorView.setVisibility(View.GONE);
		} else {
			task.task.fragment.listView.setVisibility(View.GONE);
			task.task.fragment.emptyView.setVisibility(View.VISIBLE);
			task.task.fragment.networkErrorView.setVisibility(View.GONE);
		}
		task.task.fragment.loadingDialog.dismissIfShowing();
		task.task.fragment.onSpaceFreed(task.task.item.packet.datapkgFileSize);
	}
}
