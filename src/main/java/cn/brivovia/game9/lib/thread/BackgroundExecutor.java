/*
 * Runs background code on a shared cached thread pool, which is created at class load together
 * with a started HandlerThread.
 */
package cn.brivovia.game9.lib.thread;

import android.os.HandlerThread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台任务提交器
 * 
 */
public class BackgroundExecutor
{
    static HandlerThread handlerThread;
    static ExecutorService executor;

    static
    {
        handlerThread = new HandlerThread("BackgroundHandler", 1);
        handlerThread.start();

        // The cached pool creates threads on demand and reuses idle ones, so a submitted runnable
        // is handed straight to a thread rather than waiting behind other tasks.
        executor = Executors.newCachedThreadPool();
    }

    /**
     * 提交一段需要在后台执行的代码到后台线程池执行
     * 
     * @param runnable
     */
    public static void execute(Runnable runnable)
    {
        executor.execute(runnable);
    }

}
