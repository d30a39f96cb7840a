/*
 * Runs on a pool thread and shows queued WindowToasts one after another. It peeks at the head and
 * posts a show when no earlier toast is still showing. It then sleeps for that toast's duration
 * and removes it from the queue. While the previous toast is still showing, the loop keeps
 * spinning without sleeping. When the queue is empty it clears queueRunning, so the next enqueue
 * starts a new runner.
 */
package cn.brivovia.game9.biz.base.ui;

import android.os.SystemClock;

import cn.brivovia.game9.lib.thread.ThreadPools;

final class ToastQueueRunnable implements Runnable {
    @Override
    public void run() {
        WindowToast last = null;

        for (;;) {
            WindowToast toast = (WindowToast)WindowToast.pendingToasts.peek();
            if (toast == null)
                break;

            if (last == null || !last.isShowing()) {
                ThreadPools.post(new ShowToastRunnable(this, toast));                    
                // The toast stays at the head of the queue while it shows, so the peek on the next
                // pass still finds it until this poll removes it.
                SystemClock.sleep(toast.getDuration());
                last = (WindowToast)WindowToast.pendingToasts.poll();
            }
        }

        WindowToast.queueRunning = false;
    }
}
