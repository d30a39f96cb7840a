/*
 * Sets a persisted preference flag, committed synchronously, that records a launch from a
 * special-topic notification.
 */
package cn.brivovia.game9.activity;

/**
 * Marks the main screen as opened from a special-topic push message.
 */
class NotificationType2Task implements Runnable {
    final MainActivity activity;

    NotificationType2Task(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.application.getPrefs().edit().putBoolean("pref_key_from_notifictions_special", true).commit();
    }
}
