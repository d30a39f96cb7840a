/*
 * Provides three lazily created execution targets: a 10-thread fixed pool, a 2-thread scheduled
 * pool and a Handler on the main looper. Each public method first calls its ensure method, which
 * creates the target once under the class lock, and then hands the runnable over.
 */
package cn.brivovia.game9.lib.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPools
{
    private static ExecutorService fixedPool;
    private static ScheduledThreadPoolExecutor scheduledPool;
    private static Handler mainHandler;

    static
    {
        fixedPool = null;
        scheduledPool = null;
        mainHandler = null;
    }

    public static void runOnPool(Runnable runnable)
    {
        ensureFixedPool();
        fixedPool.execute(runnable);
    }

    public static ScheduledFuture schedule(long delayMillis, Runnable runnable)
    {
        ensureScheduledPool();
        // The returned future can cancel the run before the delay, given in milliseconds, expires.
        return scheduledPool.schedule(runnable, delayMillis, TimeUnit.MILLISECONDS);
    }

    public static void postDelayed(long delayMillis, Runnable runnable)
    {
        ensureMainHandler();
        // The runnable runs on the main thread after the delay; post queues it with no delay.
        mainHandler.postDelayed(runnable, delayMillis);
    }

    public static void post(Runnable runnable)
    {
        ensureMainHandler();
        mainHandler.post(runnable);
    }

    private static synchronized void ensureMainHandler()
    {
        if (mainHandler == null)
        {
            mainHandler = new Handler(Looper.getMainLooper());
        }
    }

    private static synchronized void ensureFixedPool()
    {
        if (fixedPool == null)
        {
            // At most 10 tasks run at once, and further ones wait in the pool's unbounded queue.
            fixedPool = Executors.newFixedThreadPool(10);
        }
    }

    private static synchronized void ensureScheduledPool()
    {
        if (scheduledPool == null)
        {
            scheduledPool = new ScheduledThreadPoolExecutor(2);
        }
    }
}
