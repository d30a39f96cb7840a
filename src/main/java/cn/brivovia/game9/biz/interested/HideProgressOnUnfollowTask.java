/*
 * Runnable that dismisses the fragment's progress dialog; UnfollowAllTask posts it when the
 * account is not logged in.
 */
package cn.brivovia.game9.biz.interested;

class HideProgressOnUnfollowTask implements Runnable{
	
	final UnfollowAllTask task;
	
	HideProgressOnUnfollowTask(UnfollowAllTask task){
		this.task = task;
	}

	@Override
	public void run() {
		task.fragment.hideProgress();
		
	}
	
}
