/*
 * Reacts to package broadcasts. An addition refreshes the template manager's installed-game list,
 * calls InstalledPackageNotifier synchronously, then queues a PackageAddedTask on the thread pool.
 * A removal only queues a PackageRemovedTask, and replacements are ignored.
 */
package cn.brivovia.game9.biz.download.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.lib.thread.ThreadPools;
import cn.brivovia.game9.module.log.Logger;

class PackageChangeReceiver extends BroadcastReceiver {
	final ReceiverRegistry registry;

	PackageChangeReceiver(ReceiverRegistry registry) {
		this.registry = registry;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// The filter registered in ReceiverRegistry requires the package scheme, so the data URI's
		// scheme-specific part is the bare package name.
		String packageName = intent.getData().getSchemeSpecificPart();
		Logger.debug("" + packageName, new Object[0]);

        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            
            // Update template cache
            BrivoViaClientApplication.getInstance().getTemplateManager().initInstalledGameInfoListAndMap();
            
			InstalledPackageNotifier.notifyPackageInstalled(
					context.getApplicationContext(), packageName);
            
            // The task runs on a pool thread, keeping the work out of onReceive, which runs on the
            // main thread.
            ThreadPools.runOnPool(new PackageAddedTask(this, packageName));
            
			
		} else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
			// PackageRemovedTask takes the package out of the installed games (a rescan first would hide it)
			ThreadPools.runOnPool(new PackageRemovedTask(this, packageName));
		} else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
			// ignore
		}
	}
}
