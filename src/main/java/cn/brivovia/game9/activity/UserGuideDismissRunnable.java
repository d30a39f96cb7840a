/*
 * Enters the main screen through enterMainSafely(null, false), unlike the skip button, which
 * passes true.
 */
package cn.brivovia.game9.activity;

/**
 * 进入主界面任务
 * 
 */
class UserGuideDismissRunnable implements Runnable {
	
	/** Activity */
	final UserGuideActivity activity;
	
	/**
	 * 构造进入主界面任务
	 * 
	 * @param activity Activity
	 */
	UserGuideDismissRunnable(UserGuideActivity activity) {
		this.activity = activity;
	}

	public void run() {
		activity.enterMainSafely(null, false);
	}

}
