/*
 * Turns cancelling the loading dialog into a STOP_SCANNING_PACKET event. The fragment handles it
 * in onMessage by aborting its scan request, if one exists.
 */
package cn.brivovia.game9.biz.packages;

import android.content.DialogInterface;

import cn.brivovia.game9.module.message.EventType;

class ScanCancelListener implements android.content.DialogInterface.OnCancelListener {

	final PacketManagerFragment fragment;

	ScanCancelListener(PacketManagerFragment packetManagerFragment) {
		fragment = packetManagerFragment;
	}

	public void onCancel(DialogInterface dialoginterface) {
		fragment.eventCenter.post(EventType.STOP_SCANNING_PACKET, Boolean.valueOf(true), 3);
	}
}
