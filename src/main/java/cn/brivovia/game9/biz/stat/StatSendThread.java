/*
 * Background thread that wakes every 10 seconds, has each registered StatTask persist its memory
 * buffer through send(), and schedules uploads. Only outside the main process, and only when no
 * upload is in flight and intervalMs has passed since the time stored in preferences, it hands
 * StatSendTask to a thread pool. Every longIntervalTicks-th such round uses type 1 and the others
 * type 2. The sending flag is set here and cleared by StatSendTask.
 */
package cn.brivovia.game9.biz.stat;

import android.content.Context;

import cn.brivovia.game9.R;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.lib.thread.ThreadPools;

import java.util.ArrayList;
import java.util.List;

public class StatSendThread extends Thread {
    private final int intervalMs;
    private static boolean running = false;
    private int tickCount = 0;
    /**
     * The long interval expressed as a count of upload rounds; for example, an interval of 2 and a
     * long interval of 10 give 5.
     */
    private int longIntervalTicks;

    private StatSendThread(Context context) {
        setName(getClass().getSimpleName());
        intervalMs = context.getResources().getInteger(R.integer.send_stat_interval);
        longIntervalTicks = context.getResources().getInteger(R.integer.send_stat_long_interval) / intervalMs;
    }

    private static StatSendThread sInstance = null;

    /**
     * Only the first call builds the thread, registers StatManager then DebugLogManager, and
     * starts it; later calls do nothing.
     */
    public static void start(Context context) {
        if (sInstance == null) {
            sInstance = new StatSendThread(context);
            senders.add(StatManager.getInstance());
            senders.add(DebugLogManager.getInstance());
            sInstance.start();

            if (!BrivoViaClientApplication.getInstance().isMainProcess())
                UninstallObserver.startUninstallObserver();
        }
    }

    /**
     * Interrupting cuts the current 10-second sleep short, because the InterruptedException is
     * caught inside the loop.
     */
    public static void stopSending() {
        if (sInstance != null)
            sInstance.interrupt();
    }

    static final List<StatTask> senders = new ArrayList<StatTask>(2);
    /**
     * True while a StatSendTask is pending or running, so upload passes do not overlap.
     */
    boolean sending;

    @Override
    public void run() {
        if (running)
            return;

        running = true;
        while (true) {
            try {
                sleep(10000);
            } catch (InterruptedException e) {
            }

            // Runs on every wake in any process and persists each sender's buffer before any
            // upload decision.
            for (StatTask sender : senders)
                sender.send();

            // send stat
            if (!sending) {
                if (!BrivoViaClientApplication.getInstance().isMainProcess()) {
                    long now = System.currentTimeMillis();
                    long lastSendStatTime = BrivoViaClientApplication.getInstance().getPrefs().getLong("pref_stat_last_sent_time", 0);
                    // Sends when no time is stored, when the interval has passed or when the
                    // stored time is later than now. With intervalMs 60000 and a stored time of
                    // 1,000,000, now = 1,050,000 skips and now = 1,070,000 sends.
                    if (lastSendStatTime == 0 || !(lastSendStatTime + intervalMs >= now && lastSendStatTime <= now)) {
                        // 达到发送条件
                        tickCount ++;
                        // With longIntervalTicks 5, rounds 1 to 4 send type 2 and round 5 sends
                        // type 1 and resets the count.
                        if (tickCount % longIntervalTicks == 0) {
                            sendStats(1);
                            tickCount = 0;
                        } else {
                            sendStats(2);
                        }

                        // mark last sent time.
                        BrivoViaClientApplication.getInstance().getPrefs().edit().putLong("pref_stat_last_sent_time", System.currentTimeMillis()).commit();
                    }
                }
            }
        }
    }

    /**
     * sending is set before queueing, so the next wake sees it even if the pool has not started
     * the task yet.
     */
    private void sendStats(int sendType) {
        sending = true;

        ThreadPools.runOnPool(new StatSendTask(this, sendType));
    }
}
