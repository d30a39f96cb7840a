/*
 * Startup work for the guide screen. It makes sure the application is initialised and waits for
 * its tasks. On a fresh start (null bundle) it records a startup stat, sends the force-push
 * broadcast and posts UserGuideLaunchRunnable. On a restored start it only posts
 * UserGuideInitRunnable. Both follow-up tasks reach the activity through this object.
 */
package cn.brivovia.game9.activity;

import android.os.Bundle;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.stat.StatManager;
import cn.brivovia.game9.biz.util.GameUtil;
import cn.brivovia.game9.lib.thread.ThreadPools;

/**
 * 初始化任务
 * 
 */
class UserGuideStartupRunnable implements Runnable {
	
	/** Activity */
	final UserGuideActivity activity;
	
	/** 收到的Bundle */
	final Bundle bundle;
	
	/**
	 * 构造初始化任务
	 * 
	 * @param activity Activity
	 * @param bundle 收到的Bundle
	 */
	UserGuideStartupRunnable(UserGuideActivity activity, Bundle bundle) {
		this.activity = activity;
		this.bundle = bundle;
	}

	public void run() {	
		activity.application.ensureInitialized();
		// Initialising and waiting come first so that both follow-up tasks run against a ready
		// application.
		activity.application.waitForTasks();
		
		if (bundle == null) {
			// The stat has the form "startup` " followed by the subscriber id and two backticks.
			StatManager.getInstance().addStat("startup` " + GameUtil.getSubscriberId2(BrivoViaClientApplication.getInstance()) + "``");

			activity.sendForcePushBroadcast();
			
			ThreadPools.post(new UserGuideLaunchRunnable(this));
		} else {
			ThreadPools.post(new UserGuideInitRunnable(this));
		}
	}

}
