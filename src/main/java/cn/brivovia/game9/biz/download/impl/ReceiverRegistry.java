/*
 * Registers the connectivity, package and storage broadcast receivers on the application object,
 * giving each a back-reference to this registry so it can reach the shared app field. Each call to
 * registerReceivers creates and registers fresh receiver instances, and the fields keep only the
 * latest ones.
 */
package cn.brivovia.game9.biz.download.impl;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import cn.brivovia.game9.app.BrivoViaClientApplication;

public class ReceiverRegistry {
	/**
	 * Read when the registry is constructed; NetworkStateReceiver reaches the event center through
	 * it.
	 */
	BrivoViaClientApplication app = BrivoViaClientApplication.getInstance();

	private BroadcastReceiver packageReceiver;
	private BroadcastReceiver connectivityReceiver;
	private BroadcastReceiver mediaReceiver;

	public void registerReceivers() {
		connectivityReceiver = new NetworkStateReceiver(this);
		app.registerReceiver(connectivityReceiver, new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION));

		packageReceiver = new PackageChangeReceiver(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// Package broadcasts carry a package: URI, so without this scheme the filter would match
		// none of them.
		intentFilter.addDataScheme("package");
		app.registerReceiver(packageReceiver, intentFilter);

		mediaReceiver = new ExternalStorageReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		filter.addAction(Intent.ACTION_MEDIA_BUTTON);
		filter.addAction(Intent.ACTION_MEDIA_CHECKING);
		filter.addAction(Intent.ACTION_MEDIA_EJECT);
		filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_NOFS);
		filter.addAction(Intent.ACTION_MEDIA_REMOVED);
		filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		filter.addAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		filter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
		filter.addAction(Intent.ACTION_MEDIA_SHARED);
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTABLE);
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		// Storage broadcasts carry a file: URI of the mount point; without this scheme the filter
		// would not match them.
		filter.addDataScheme("file");
		app.registerReceiver(mediaReceiver, filter);
	}
}
