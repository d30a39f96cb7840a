/*
 * Cancels five alarm PendingIntents at most once, guarded by a boolean preference flag.
 * AlarmManager.cancel matches by Intent.filterEquals, which compares action, data, type, component
 * and categories, so each Intent here must reproduce those fields exactly or its cancel matches
 * nothing. After the cancels the flag is stored and an older flag key is removed.
 */
package cn.brivovia.game9.biz.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.brivovia.game9.app.BrivoViaClientApplication;

public class AlarmCanceller {

	/**
	 * 取消残留的alarm, 只执行一次
	 */
	public static void cancelAlarms(Context context) {
		BrivoViaClientApplication mApp = BrivoViaClientApplication.getInstance();
		if (!mApp.getPrefs().getBoolean("clear_alarm_pending_intent2", false)) {
			AlarmManager mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			Intent alarmIntent = new Intent();
			alarmIntent.setClassName(context, "cn.brivovia.game9.service.NotificationsBroadcast");
			alarmIntent.setAction("cn.brivovia.game9.notifications.push");
			alarmIntent.setData(Uri.parse("content://cn.brivovia.game9/1"));
			// With flags 0, getBroadcast creates a PendingIntent when none matches, so cancel also
			// runs when nothing was scheduled, which has no effect; the request code 0 takes part
			// in the match too.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);
			if (pendingIntent != null)
				mAlarmManager.cancel(pendingIntent);

			alarmIntent = new Intent();
			alarmIntent.setAction("cn.brivovia.game9.notifications.showNotification");
			alarmIntent.setClassName(context, "cn.brivovia.game9.service.NotificationsBroadcast");
			alarmIntent.setType("NetGameNotifications");
			// Extras are ignored by filterEquals, so this extra does not change which alarm is
			// cancelled.
			alarmIntent.putExtra("request", "notifictions_jump_to_page");
			pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);
			if (pendingIntent != null)
				mAlarmManager.cancel(pendingIntent);

			alarmIntent = new Intent();
			alarmIntent.setClassName(context, "cn.brivovia.game9.service.NotificationsBroadcast");
			alarmIntent.setAction("cn.brivovia.game9.notifications.checkNetGameGiftTime");
			alarmIntent.setData(Uri.parse("content://cn.brivovia.game9/1"));
			pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);
			if (pendingIntent != null)
				mAlarmManager.cancel(pendingIntent);

			alarmIntent = new Intent();
			alarmIntent.setClassName(context, "cn.brivovia.game9.service.NotificationsBroadcast");
			alarmIntent.setAction("cn.brivovia.game9.notifications.showNetGameNotification");
			alarmIntent.setData(Uri.parse("content://cn.brivovia.game9/1"));
			pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);
			if (pendingIntent != null)
				mAlarmManager.cancel(pendingIntent);

			alarmIntent = new Intent();
			alarmIntent.setClassName(context, "cn.brivovia.game9.service.CheckService");
			alarmIntent.setAction("cn.brivovia.game9.service.CheckService");
			pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);
			if (pendingIntent != null)
				mAlarmManager.cancel(pendingIntent);
			// Stored only after all cancels, so if any step before it throws, the flag stays unset
			// and the next call runs the cancels again.
			mApp.getPrefs().edit().putBoolean("clear_alarm_pending_intent2", true).commit();
			// Removes the earlier flag key, which this method does not read.
			if (mApp.getPrefs().contains("clear_alarm_pending_intent")) {
				mApp.getPrefs().edit().remove("clear_alarm_pending_intent").commit();
			}
		}
	}
}
