/*
 * Runnable that starts installation of a downloaded APK through NavigationUtil, but only when
 * DownloadTaskManager.isSameApk, given the owner, finds that the installed package's source
 * directory and the record's destination path match; otherwise it does nothing.
 */
package cn.brivovia.game9.biz.download.impl;

import cn.brivovia.game9.biz.util.NavigationUtil;
import cn.brivovia.game9.model.pojo.DownloadRecord;
import cn.brivovia.game9.model.pojo.InstalledGameInfo;

class AppFileCleanupTask implements Runnable {

	final DownloadTaskManager owner;
	final InstalledGameInfo installedInfo;
	final DownloadRecord record;

	AppFileCleanupTask(DownloadTaskManager owner, InstalledGameInfo installedInfo, DownloadRecord record){
		this.owner = owner;
		this.installedInfo = installedInfo;
		this.record = record;
	}

	@Override
	public void run() {
		if (DownloadTaskManager.isSameApk(owner, installedInfo.publicSourceDir,
				record.appDestPath)) {

			// install the apk
			NavigationUtil.installApk(owner.app, record.appDestPath);
		}
	}
}
