/*
 * Posted by UnfollowGameStatusListener.onError; it only dismisses the progress dialog and leaves
 * the retry or the error toast to the listener.
 */
package cn.brivovia.game9.biz.interested;

class UnfollowGameFailHideTask implements Runnable {
	final UnfollowGameStatusListener statusListener;
	
	UnfollowGameFailHideTask(UnfollowGameStatusListener statusListener){
		this.statusListener = statusListener;
	}

	@Override
	public void run() {
		statusListener.task.fragment.hideProgress();

	}
}
