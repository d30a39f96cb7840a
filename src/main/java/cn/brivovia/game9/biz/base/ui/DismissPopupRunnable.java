/*
 * Holds one PopupToast and calls its dismissPopup when run, for posting as a delayed task.
 */
package cn.brivovia.game9.biz.base.ui;

/**
 * Ends a PopupToast when its showing time is over.
 */
class DismissPopupRunnable implements Runnable {
    final PopupToast toast;

    DismissPopupRunnable(PopupToast toast) {
        this.toast = toast;
    }

    public void run() {
        toast.dismissPopup();
    }
}
