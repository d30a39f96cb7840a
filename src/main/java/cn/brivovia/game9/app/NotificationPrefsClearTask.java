/*
 * Removes five notification-origin keys from the application prefs and commits them, then hands
 * the same editor to GameUtil.clearFromMsgId.
 */
package cn.brivovia.game9.app;

import android.content.SharedPreferences;

import cn.brivovia.game9.biz.util.GameUtil;

class NotificationPrefsClearTask implements Runnable {
    final BrivoViaClientApplication app;

    NotificationPrefsClearTask(BrivoViaClientApplication brivoViaClientApplication) {
        this.app = brivoViaClientApplication;
    }

    @Override
    public void run() {
        SharedPreferences.Editor edit = this.app.getPrefs().edit();
        edit.remove("pref_key_from_notifictions_upgrade");
        edit.remove("pref_key_from_notifictions_special");
        edit.remove("pref_key_from_notifictions_detail");
        edit.remove("pref_key_from_notifictions_id");
        edit.remove("pref_key_from_notifictions_alarm_type_detail");
        edit.commit();
        // This call comes after the commit, so any edits it makes on this editor are not saved by
        // the commit above.
        GameUtil.clearFromMsgId(edit);
    }
}
