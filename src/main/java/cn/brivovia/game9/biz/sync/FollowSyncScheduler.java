/*
 * Schedules a repeating wall-clock alarm that broadcasts a follow-sync intent built by
 * NotificationPushUtil; schedule is static and keeps no state.
 */
package cn.brivovia.game9.biz.sync;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import cn.brivovia.game9.biz.notification.NotificationPushUtil;

public class FollowSyncScheduler {
    public static void schedule(Context context) {
        // Request code 1000 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every call,
        // so a repeat call replaces the earlier alarm instead of adding a second one.
        PendingIntent broadcast = PendingIntent.getBroadcast(context, 1000,
                NotificationPushUtil.createReceiverIntent(context, "cn.brivovia.game9.notifications.syncFollow",
                "NetGameNotifications"), PendingIntent.FLAG_UPDATE_CURRENT);
        // RTC alarms do not wake a sleeping device; the broadcast is delivered when it next wakes.
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // first run after ten minutes, then every ten minutes
            alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + 600000L, 600000L, broadcast);
        }
    }
}
