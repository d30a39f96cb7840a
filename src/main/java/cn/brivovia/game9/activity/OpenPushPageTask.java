/*
 * Saves the push message's id and alarm type next to a "from notification" flag, then launches the
 * sub page that carries the message's url.
 */
package cn.brivovia.game9.activity;

import android.content.SharedPreferences;

import cn.brivovia.game9.biz.home.ActivityLauncher;

/**
 * Opens a push message's local page and records that the page came from that message.
 */
class OpenPushPageTask implements Runnable {
    final MainActivity activity;
    final int msgId;
    final String url;
    final int alarmType;

    OpenPushPageTask(MainActivity activity, int msgId, String url, int alarmType) {
        this.activity = activity;
        this.msgId = msgId;
        this.url = url;
        this.alarmType = alarmType;
    }

    @Override
    public void run() {
        SharedPreferences.Editor editor = activity.application.getPrefs().edit();
        editor.putBoolean("pref_key_from_notifictions_detail", true);
        editor.putInt("pref_key_from_notifictions_id", msgId);
        editor.putInt("pref_key_from_notifictions_alarm_type_detail", alarmType);
        // Committed synchronously before the launch, so the flag, id and alarm type are already
        // stored when the new page starts.
        editor.commit();
        // The url goes to the sub activity under the "url" extra key.
        ActivityLauncher.launchSubActivityWithExtra(activity, 1006, "url", url);
    }
}
