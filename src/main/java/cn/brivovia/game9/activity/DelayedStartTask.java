/*
 * Passes the version-check wait to the background executor, so the thread that runs this task is
 * not blocked while it waits.
 */
package cn.brivovia.game9.activity;

import cn.brivovia.game9.lib.thread.BackgroundExecutor;

/**
 * Starts the client version check, which waits until the recommend page is closed.
 */
class DelayedStartTask implements Runnable {
    final MainActivity activity;

    DelayedStartTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        BackgroundExecutor.execute(new WaitForReadyRunnable(activity));
    }
}
