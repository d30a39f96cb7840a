/*
 * On each connectivity broadcast, detects the current network type and passes it on three ways: as
 * an ordinal to the background process, as an event on the application's event center, and as a
 * network_type entry in a settings JSON message.
 */
package cn.brivovia.game9.biz.download.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.brivovia.game9.lib.net.NetworkMonitor;
import cn.brivovia.game9.lib.net.NetworkState;
import cn.brivovia.game9.module.message.EventType;
import cn.brivovia.game9.module.ipc.BackProcMessenger;
import cn.brivovia.game9.module.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

class NetworkStateReceiver extends BroadcastReceiver {
	final ReceiverRegistry registry;

	NetworkStateReceiver(ReceiverRegistry registry) {
		this.registry = registry;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		NetworkState networkState = NetworkMonitor.detectNetworkType(context);
		BackProcMessenger.sendMessage(
				EventType.NETWORK_STATE_CHANGED.ordinal(),
				networkState.ordinal());
		registry.app.getEventCenter().post(EventType.NETWORK_STATE_CHANGED,
					networkState.ordinal(), 2);
		JSONObject settings = new JSONObject();
		try {
			settings.put("network_type", networkState.getTypeName());
			BackProcMessenger.sendMessage(
					EventType.SETTINGS_CHANGED.ordinal(),
					settings.toString());
		} catch (JSONException e) {
			// Only the settings message is lost on this failure; the two state notifications above
			// have already gone out.
			Logger.warn(e);
		}
	}
}
