/*
 * Shadows TrafficStats with a static uid-to-bytes map: receive adds to a uid's received total,
 * getUidRxBytes reads it, getUidTxBytes always reports nothing sent, and reset empties the map
 * between tests.
 */
package cn.brivovia.game9.standin;

import android.net.TrafficStats;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowTrafficStats;

/**
 * Host part: the device's per-app traffic counters (TrafficStats by uid), which Robolectric leaves
 * unsupported; a test adds the bytes an app receives. Set with @Config(shadows = UidTraffic.class).
 */
@Implements(TrafficStats.class)
public class UidTraffic extends ShadowTrafficStats {
    /**
     * Running totals per uid; a uid never seen reads as 0.
     */
    private static final Map<Integer, Long> received = new ConcurrentHashMap<Integer, Long>();

    /** The app of this uid receives more bytes. */
    public static void receive(int uid, long bytes) {
        // merge sums, so receive(10001, 500) called twice leaves 1000.
        received.merge(uid, bytes, Long::sum);
    }

    @Implementation
    protected static long getUidRxBytes(int uid) {
        return received.getOrDefault(uid, 0L);
    }

    @Implementation
    protected static long getUidTxBytes(int uid) {
        return 0;
    }

    @Resetter
    public static void reset() {
        received.clear();
    }
}
