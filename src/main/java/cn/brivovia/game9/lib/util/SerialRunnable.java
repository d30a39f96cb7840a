/*
 * Wraps a task for SerialExecutor and calls scheduleNext in a finally block, so the queue advances
 * even when the task throws.
 */
package cn.brivovia.game9.lib.util;

/**
 * 串行执行器的任务队列包装类。
 */
class SerialRunnable
    implements Runnable {
    final SerialExecutor executor;
    final Runnable runnable;

    SerialRunnable(SerialExecutor executor, Runnable runnable) {
        this.executor = executor;
        this.runnable = runnable;
    }

    @Override
    public void run() {
        try {
            runnable.run();
        } finally {
            executor.scheduleNext();
        }
    }
}
