/*
 * Forwards each broadcast to NotificationsPushService by copying its action, type, data and any
 * extras into a service intent, and logs the action.
 */
package cn.brivovia.game9.system.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.system.service.NotificationsPushService;

public class NotificationsReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent i = new Intent(context, NotificationsPushService.class);
		i.setAction(intent.getAction());
		i.setType(intent.getType());
		i.setData(intent.getData());
		Bundle b = intent.getExtras();
		if (b != null) {
			i.putExtras(b);
		}
		
		
		Logger.debug("%s NotificationsReceiver: %s",
				"Notify#",
				intent.getAction());
		
		// If the service cannot be started, the exception is only logged as a warning instead of
		// leaving onReceive.
		try {
			context.startService(i);
		} catch (Exception e) {
			Logger.warn(e);
		}
	}

}
