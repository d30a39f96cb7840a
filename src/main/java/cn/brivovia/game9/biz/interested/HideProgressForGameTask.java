/*
 * Runnable that UnfollowGameTask posts to dismiss the fragment's progress dialog before it asks
 * the user to log in.
 */
package cn.brivovia.game9.biz.interested;

class HideProgressForGameTask implements Runnable {
	
	final UnfollowGameTask task;
	
	HideProgressForGameTask(UnfollowGameTask task){
		this.task = task;
	}
	

	@Override
	public void run() {
		task.fragment.hideProgress();
		
	}

}
