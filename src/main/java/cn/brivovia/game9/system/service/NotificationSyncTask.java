/*
 * Adds the notification list from a result bundle to the service, then stores false under
 * "notifications_push_network_state".
 */
package cn.brivovia.game9.system.service;

import android.os.Bundle;

import cn.brivovia.game9.model.parcel.other.NotificationResult;

import java.util.ArrayList;

class NotificationSyncTask implements Runnable {
	final NotificationsPushService service;
	final Bundle bundle;

	NotificationSyncTask(NotificationsPushService service, Bundle bundle) {
		this.service = service;
		this.bundle = bundle;
	}

	@Override
	public void run() {
		if (bundle != null) {
			// The class loader must be set before the parcelables are read, so that
			// NotificationResult can be unparcelled.
			bundle.setClassLoader(NotificationResult.class.getClassLoader());
			ArrayList notificationList = bundle.getParcelableArrayList("notification_list");
			service.addNotifications(notificationList);
		}

		service.application.getPrefs().edit()
				.putBoolean("notifications_push_network_state", false)
				.commit();
	}
}
