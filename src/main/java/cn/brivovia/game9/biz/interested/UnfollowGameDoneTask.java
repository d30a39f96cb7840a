/*
 * UnfollowGameTask posts this when the account is not logged in; it hides the spinner and shows
 * the success toast.
 */
package cn.brivovia.game9.biz.interested;

class UnfollowGameDoneTask implements Runnable{

	final UnfollowGameTask task;
	
	UnfollowGameDoneTask(UnfollowGameTask task) {
		this.task = task;
	}
	
	@Override
	public void run() {
		task.fragment.hideProgress();
		task.fragment.app.showAnimationsToast("取消关注成功", null, 0, 0);
		
	}

}
