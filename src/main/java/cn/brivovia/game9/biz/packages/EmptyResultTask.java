/*
 * Shown when the SD card listing is empty: swaps in the empty notice, hides the other states and
 * lets refreshTips stop the spinner.
 */
package cn.brivovia.game9.biz.packages;

import android.view.View;

class EmptyResultTask implements Runnable {

	final PacketManagerFragment fragment;

	EmptyResultTask(PacketManagerFragment packetManagerFragment) {
		fragment = packetManagerFragment;
	}

	public void run() {
		fragment.listView.setVisibility(View.GONE);
		fragment.emptyView.setVisibility(View.VISIBLE);
		fragment.networkErrorView.setVisibility(View.GONE);
		fragment.scanningView.setVisibility(View.GONE);
		fragment.refreshTips();
	}
}
