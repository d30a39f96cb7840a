/*
 * ToastQueueRunnable posts this through ThreadPools to put one WindowToast on screen, which also
 * schedules its hide.
 */
package cn.brivovia.game9.biz.base.ui;

class ShowToastRunnable implements Runnable {
	final ToastQueueRunnable queueRunnable;
    final WindowToast toast;

    ShowToastRunnable(ToastQueueRunnable queueRunnable, WindowToast toast) {
    	this.queueRunnable = queueRunnable;
    	this.toast = toast;
    }

    @Override
    public void run() {
        toast.showAfterDelay();
    }
}
