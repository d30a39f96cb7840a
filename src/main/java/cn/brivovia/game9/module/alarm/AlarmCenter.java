/*
 * Keeps a map of alarm listeners and drives one self-rescheduling check task. The checking flag,
 * guarded by the instance lock, allows at most one chain of scheduled checks. Registration starts
 * the chain, and a check that finds no listeners ends it.
 */
package cn.brivovia.game9.module.alarm;

import cn.brivovia.game9.lib.thread.ThreadPools;
import cn.brivovia.game9.module.log.Logger;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One listener per alarm type. While any is registered, a check runs on the pool right after the
 * first registration and then every 5 minutes: each listener whose shouldTrigger(type) is true gets
 * onAlarm(type).
 */
public class AlarmCenter {

    private static final long CHECK_INTERVAL = 5 * 60 * 1000L;

    private static AlarmCenter instance;

    /**
     * Insertion-ordered, so checks visit alarm types in first-registration order. Replacing a
     * listener keeps its type's position.
     */
    private final LinkedHashMap listeners = new LinkedHashMap();

    private boolean checking;

    private final Runnable checkTask = new Runnable() {
        @Override
        public void run() {
            checkAlarms();
        }
    };

    public static synchronized AlarmCenter getInstance() {
        if (instance == null) {
            instance = new AlarmCenter();
        }
        return instance;
    }

    /**
     * A later registration for the same type replaces the earlier listener.
     */
    public synchronized void registerListener(int alarmType, AlarmListener listener) {
        listeners.put(Integer.valueOf(alarmType), listener);
        if (!checking) {
            checking = true;
            ThreadPools.schedule(0, checkTask);
        }
    }

    /**
     * Does not cancel the pending check. Example: with all listeners removed at minute 7 of a
     * chain started at minute 0, the minute-10 check finds the map empty and stops the chain. The
     * next registration then checks at once.
     */
    public synchronized void unregisterListener(int alarmType) {
        listeners.remove(Integer.valueOf(alarmType));
    }

    void checkAlarms() {
        Map snapshot;
        synchronized (this) {
            if (listeners.isEmpty()) {
                checking = false;
                return;
            }
            // Copied under the lock, so listeners run without the lock held and may register or
            // unregister from inside their callbacks.
            snapshot = new LinkedHashMap(listeners);
        }
        for (Iterator it = snapshot.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            int alarmType = ((Integer) entry.getKey()).intValue();
            AlarmListener listener = (AlarmListener) entry.getValue();
            try {
                if (listener.shouldTrigger(alarmType)) {
                    listener.onAlarm(alarmType);
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        }
        ThreadPools.schedule(CHECK_INTERVAL, checkTask);
    }
}
