/*
 * Broadcast receiver that turns every storage broadcast it gets into an EXTERNAL_STORAGE_STATE
 * message for the background process, with true only for a mount.
 */
package cn.brivovia.game9.biz.download.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.brivovia.game9.module.message.EventType;
import cn.brivovia.game9.module.ipc.BackProcMessenger;

class ExternalStorageReceiver extends BroadcastReceiver {
	final ReceiverRegistry registry;

	ExternalStorageReceiver(ReceiverRegistry registry) {
		this.registry = registry;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		// Every action other than MEDIA_MOUNTED, including unmounted, removed or checking, is sent
		// as false.
		boolean available = false;

		if (Intent.ACTION_MEDIA_EJECT.equals(action)){
			available = false;
		}else if (Intent.ACTION_MEDIA_MOUNTED.equals(action)){
			available = true;
		}
		BackProcMessenger
				.sendMessage(
						EventType.EXTERNAL_STORAGE_STATE.ordinal(),
						available);
	}
}
