/*
 * Runs one broadcast action for the notifications push service. run switches on the action string
 * and calls the matching service method, reading extras from the intent. Any exception is logged,
 * not thrown.
 */
package cn.brivovia.game9.system.service;

import android.content.Intent;
import android.net.ConnectivityManager;

import cn.brivovia.game9.lib.net.NetworkMonitor;
import cn.brivovia.game9.lib.net.NetworkState;
import cn.brivovia.game9.model.pojo.GameNotifyInfo;
import cn.brivovia.game9.model.pojo.NotifyCommand;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.module.command.CommandCenter;
import cn.brivovia.game9.biz.download.impl.PushMessageManager;

class NotificationActionTask implements Runnable {
	final NotificationsPushService service;
	final Intent intent;
	final String action;

	NotificationActionTask(NotificationsPushService service, Intent intent,
			String action) {
		this.service = service;
		this.intent = intent;
		this.action = action;
	}

	@Override
	public void run() {
		try {
			// A null intent skips every branch, including the networkState update.
			if (intent != null) {
				if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
					NetworkState networkState = NetworkMonitor.getNetworkType();
					// react only when switching to wifi, at most once an hour
					if (networkState == NetworkState.WIFI
							&& service.networkState != NetworkState.WIFI) {
						long now = System.currentTimeMillis();
						long lastChangeTime = service.application.getPrefs()
								.getLong("netstate_changed_time", 0);
						Logger.debug("",
								new Object[0]);
						// The stored time defaults to 0, so the first switch to wifi always
						// qualifies; after that the limit is 3,600,000 ms, and the time is saved
						// only when the command actually runs.
						if (now - lastChangeTime >= 60 * 60 * 1000) {
							service.application
									.getPrefs()
									.edit()
									.putLong("netstate_changed_time",
											now).commit();
							NotifyCommand command = new NotifyCommand(
									CommandCenter.WIFI_CONNECTED, 0, null);
							service.onNotifyCommand(command);
							
							Logger.debug("",
									new Object[0]);

							// This flag is set to true here and reset to false by
							// NotificationSyncTask.
							service.application
									.getPrefs()
									.edit()
									.putBoolean("notifications_push_network_state",
											true).commit();
						}
					}
					// Updated on every connectivity action, so the next action compares against
					// the latest state even when the hourly limit blocked the command.
					service.networkState = networkState;
				} else if ("cn.brivovia.game9.notifications.push.force".equals(action)) {
					Logger.debug("",
							new Object[0]);
					service.processPendingNotifications();
					service.requestNotificationsPush();
				} else if ("cn.brivovia.game9.notifications.showNotification".equals(action)) {
					Integer notifictionsCode = intent.getIntExtra(
							"notifictionsCode", 0);

					int showType = intent.getIntExtra("showType", 0);
					Logger.debug("" + notifictionsCode, new Object[0]);
					// showType 1 passes the "_id" and "getGiftTime" extras to PushMessageManager,
					// showType 0 looks up a stored notification by code, and any other value does
					// nothing.
					if (1 == showType) {
						Logger.debug("" + showType, new Object[0]);
						int errorCode = intent.getIntExtra("_id", 0);
						long getGiftTime = intent.getLongExtra("getGiftTime", 0);
						PushMessageManager.getInstance()
								.processPendingRecord(errorCode, getGiftTime);
					} else if (showType == 0) {
						GameNotifyInfo nofifyInfo = service.notificationDao
								.getByCode(notifictionsCode);
						if (nofifyInfo != null) {
							service.dispatchNotification(nofifyInfo);
						}
					}

				} else if ("cn.brivovia.game9.notifications.reset.interval".equals(action)) {
					if (Logger.isDebug()) {
					}
				} else if ("cn.brivovia.game9.notifications.syncFollowNotify.login".equals(action)) {
					service.requestNotificationType(null);
					PushMessageManager.getInstance().registerRequestListener();
				}else if ("cn.brivovia.game9.notifications.syncFollow".equals(action)) {
					service.syncSettings();
				}
			}
		} catch (Exception e) {
			Logger.error(e);
		}
	}
}
