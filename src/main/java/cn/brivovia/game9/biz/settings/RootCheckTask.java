/*
 * Runs on a pool thread after the user turns silent install on, and checks whether the device is
 * rooted. With root it commits silent_install as true; without root it hands RootDeniedTask to
 * ThreadPools.post to uncheck the toggle. It logs a stat in both cases.
 */
package cn.brivovia.game9.biz.settings;

import android.widget.CompoundButton;

import cn.brivovia.game9.biz.stat.StatManager;
import cn.brivovia.game9.biz.util.RootUtil;
import cn.brivovia.game9.lib.thread.ThreadPools;

class RootCheckTask implements Runnable {

	final DownloadSettingsFragment owner;
	final CompoundButton button;

	RootCheckTask(DownloadSettingsFragment f, CompoundButton b) {
		owner = f;
		button = b;
	}

	@Override
	public void run() {
		if (!RootUtil.isRooted()) {
			ThreadPools.post(new RootDeniedTask(this));
			StatManager.getInstance().addStat("btn_turnon`gd_sz_xzaz_jmaz`n`");
		} else {
			owner.app.getPrefs().edit()
					.putBoolean("silent_install", true).commit();
			StatManager.getInstance().addStat("btn_turnon`gd_sz_xzaz_jmaz`y`");
		}
	}
}
