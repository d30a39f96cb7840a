/*
 * Runs submitted tasks one at a time on BackgroundTask.THREAD_POOL_EXECUTOR. execute queues a
 * SerialRunnable, and when each one finishes it calls scheduleNext to dispatch the next queued
 * task.
 */
package cn.brivovia.game9.lib.util;

import java.util.concurrent.Executor;

/**
 * 串行执行器。用于任务依次执行。
 */
class SerialExecutor
    implements Executor {
    final CircularArray tasks = new CircularArray();
    Runnable active;

    @Override
    public synchronized void execute(Runnable task) {
        tasks.offer(new SerialRunnable(this, task));

        if (active == null) {
            scheduleNext();
        }
    }

    protected synchronized void scheduleNext() {
        if ((active = (Runnable) tasks.poll()) != null) {
            BackgroundTask.THREAD_POOL_EXECUTOR.execute(active);
        }
    }
}
