/*
 * Chooses what follows the splash on a fresh start: the first-time guide, a promotional splash, or
 * a default path. The first two apply only when the splash has not been shown and the activity did
 * not come from the main activity. Each branch either fades out the splash or schedules a message
 * on scrollHandler. The first two branches also clear the pull-up marker and finish the activity
 * on a pull-up start.
 */
package cn.brivovia.game9.activity;

import cn.brivovia.game9.biz.splash.SplashManager;
import cn.brivovia.game9.biz.util.PackageUtil;
import cn.brivovia.game9.module.log.Logger;

/**
 * 初始化任务
 * 
 */
class UserGuideLaunchRunnable implements Runnable {
	final UserGuideStartupRunnable startupTask; 
	
	/**
	 * 构造初始化任务
	 * 
	 * @param startupTask 启动任务
	 */
	UserGuideLaunchRunnable(UserGuideStartupRunnable startupTask) {
		this.startupTask = startupTask;
	}

	public void run() {
		// The guide branch wins over the promo branch when both conditions hold.
		if (startupTask.activity.needUserGuide && !startupTask.activity.splashShown && !startupTask.activity.fromMainActivity) {
			// 保存启动过的版本号
			startupTask.activity.application.getPrefs().edit().putString("prefs_key_last_launch_version_name", PackageUtil.getVersionName(startupTask.activity)).commit();
			
			startupTask.activity.fadeOutSplash();
			
			if (SplashManager.isPullUpStartUp()) {
				SplashManager.clearPullUpStartUp();
				
				startupTask.activity.finish();
			}
		} else if (startupTask.activity.hasPromoteSplash && !startupTask.activity.splashShown && !startupTask.activity.fromMainActivity){
			// A full-screen promo uses a fixed 2000 ms delay; otherwise autoScrollDelay is used.
			if (startupTask.activity.promoteSplashFullScreen) {
				try {
					startupTask.activity.scrollHandler.sendEmptyMessageDelayed(103, 2000);
				} catch (Exception e) {
					Logger.logException(e);
				}
			} else {
				// A zero or negative delay becomes 10000 ms, e.g. autoScrollDelay 0 posts message
				// 102 after ten seconds. The value stays stored, and UserGuideTouchListener
				// re-arms the same message with it.
				if (startupTask.activity.autoScrollDelay <= 0) {
					startupTask.activity.autoScrollDelay = 10000;
				}
				startupTask.activity.scrollHandler.sendEmptyMessageDelayed(102, startupTask.activity.autoScrollDelay);
			}

			// The show time is recorded for both promo layouts.
			SplashManager.recordShowTime();
			if (SplashManager.isPullUpStartUp()) {
				SplashManager.clearPullUpStartUp();
				
				startupTask.activity.finish();
			}
		} else {
			// On the default path, a failure to schedule the message is logged rather than thrown.
			try {
				startupTask.activity.scrollHandler.sendEmptyMessageDelayed(104, 2000);
			} catch (Exception e) {
				Logger.logException(e);
			}
		}
	}

}
