/*
 * Runnable that dismisses the progress dialog; UnfollowAllTask posts it before asking the user to
 * log in.
 */
package cn.brivovia.game9.biz.interested;

class HideProgressTask implements Runnable{

	final UnfollowAllTask task;
	
	HideProgressTask(UnfollowAllTask task) {
		this.task = task;
	}
	
	@Override
	public void run() {
		task.fragment.hideProgress();
	}

}
