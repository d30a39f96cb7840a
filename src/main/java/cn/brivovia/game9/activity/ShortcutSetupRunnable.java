/*
 * Keeps the home screen shortcut in step with the build. On first run it stores the current build
 * string and updates the launcher shortcuts. On a later run with a different stored build string,
 * it removes an existing shortcut, clears the new-version flag, stores the new string and updates
 * again. With a matching or missing stored string after the first run, nothing changes.
 */
package cn.brivovia.game9.activity;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import cn.brivovia.game9.R;
import cn.brivovia.game9.biz.util.ShortcutUtils;
import cn.brivovia.game9.module.log.Logger;

/**
 * 桌面快捷图标设置任务
 * 
 */
class ShortcutSetupRunnable implements Runnable {
	
	/** Activity */
	final UserGuideActivity activity;
	
	/**
	 * 构造桌面快捷图标设置任务
	 * 
	 * @param activity Activity
	 */
	ShortcutSetupRunnable(UserGuideActivity activity) {
		this.activity = activity;
	}

	public void run() {
		SharedPreferences prefs = activity.application.getPrefs();
		String seriesNumber = ShortcutUtils.getBuildString(activity);
		// This is null when no build has been stored yet, and then the version-change branch never
		// runs.
		String oldSeriesNumber = prefs.getString("prefs_key_build_series_number", null);
		
		// prefs_key_shortcut defaults to true, so a fresh install takes the first-run branch.
		boolean b = prefs.getBoolean("prefs_key_shortcut", true);
		Logger.logDebug(b + "");
		
		Editor editor = prefs.edit();
		if (b) {
			// Setting the key to false means later runs act only when the build string changes.
			// Each put is committed on its own.
			editor.putBoolean("prefs_key_shortcut", false).commit();
			editor.putString("prefs_key_build_series_number", seriesNumber).commit();
			
			activity.updateLauncherShortcuts();
		} else if (oldSeriesNumber != null && !oldSeriesNumber.equals(seriesNumber)) {
			// 版本变化时移除已存在的同名快捷方式
			if (ShortcutUtils.countShortcuts(activity, "\u62c7\u6307\u6e38\u620f\u4e2d\u5fc3", activity.getPackageName()) > 0) {
				ShortcutUtils.removeShortcut(activity, "\u62c7\u6307\u6e38\u620f\u4e2d\u5fc3", R.drawable.icon);
			}
			
			editor.putBoolean("prefs_key_shortcut", false).commit();
			editor.putString("prefs_key_build_series_number", seriesNumber).commit();
			editor.putBoolean("pref_has_new_version", false).commit();
			
			activity.updateLauncherShortcuts();
		}
	}

}
