/*
 * WindowToast posts this after its display time to take its view back out of the window.
 */
package cn.brivovia.game9.biz.base.ui;

class HideToastRunnable implements Runnable {
	final WindowToast toast;
	
	HideToastRunnable(WindowToast toast) {
		this.toast = toast;
	}
	
	@Override
	public void run() {
		if (toast.windowManager != null) {
			toast.removeViewFromWindow();
		}
	}
}
