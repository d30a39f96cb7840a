/*
 * Listens to the silent-install prompt's buttons and is also the background job that the accept
 * button queues.
 */
package cn.brivovia.game9.activity;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.base.ui.MessageBoxListener;
import cn.brivovia.game9.biz.util.RootUtil;
import cn.brivovia.game9.lib.thread.ThreadPools;

/**
 * Silent-install prompt: accepting turns silent install on when the device grants root (checked
 * off the main thread); declining changes nothing.
 */
class InstallCallback implements MessageBoxListener, Runnable {
	final MessageBoxActivity activity;
	final BrivoViaClientApplication app;

	InstallCallback(MessageBoxActivity activity, BrivoViaClientApplication app) {
		this.activity = activity;
		this.app = app;
	}

	@Override
	public void onFirstButtonClick(boolean clickCheckBox) {
		// The root check runs on the thread pool, not on the thread that delivers the click.
		ThreadPools.runOnPool(this);
	}

	@Override
	public void onSecondButtonClick(boolean clickCheckBox) {
	}

	@Override
	public void run() {
		if (RootUtil.isRooted()) {
			// The flag is written only when root is found; commit blocks until the write is done,
			// and this runs on the pool thread.
			app.getPrefs().edit().putBoolean("silent_install", true).commit();
		}
	}
}
