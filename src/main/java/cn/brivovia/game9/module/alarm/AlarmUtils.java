/*
 * A stateless interval helper over timestamps stored in the preferences.
 */
package cn.brivovia.game9.module.alarm;

import cn.brivovia.game9.app.BrivoViaClientApplication;

/**
 * Interval checks against timestamps the callers keep in the app preferences.
 */
public class AlarmUtils {

    /**
     * True when at least interval ms have passed since the time stored under prefKey
     * (defaultTime when absent). The stored time is left for the caller to update.
     */
    public static boolean isTimeElapsed(String prefKey, long defaultTime, long interval) {
        // Example: stored 1000, interval 500, now 1600 gives 600 >= 500, so true. A stored time
        // later than now gives a negative gap and false.
        long last = BrivoViaClientApplication.getInstance().getPrefs().getLong(prefKey, defaultTime);
        return System.currentTimeMillis() - last >= interval;
    }
}
