/*
 * Posted by UserGuideStartupRunnable when the activity started with a saved bundle; it only hides
 * the splash and skips the launch logic.
 */
package cn.brivovia.game9.activity;

/**
 * 初始化任务
 * 
 */
class UserGuideInitRunnable implements Runnable {
	final UserGuideStartupRunnable startupTask;
	
	/**
	 * 构造初始化任务
	 * 
	 * @param startupTask 启动任务
	 */
	UserGuideInitRunnable(UserGuideStartupRunnable startupTask) {
		this.startupTask = startupTask;
	}

	public void run() {
		startupTask.activity.hideSplash();
	}

}
