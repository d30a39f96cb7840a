/*
 * Deletes one data package on a pool thread. It builds the directory from the item's install path
 * and root entry, and accepts it only if it lies under a configured SD card root. It then removes
 * the directory and the extracted-data preference, drops the database record, and posts
 * RemoveItemTask; any exception posts DeleteFailedTask instead.
 */
package cn.brivovia.game9.biz.packages;

import android.os.Environment;
import android.content.SharedPreferences;

import cn.brivovia.game9.R;
import cn.brivovia.game9.lib.thread.ThreadPools;
import cn.brivovia.game9.lib.util.FileUtils;
import cn.brivovia.game9.module.log.Logger;

import java.io.File;
import java.io.IOException;

class DeleteTask implements Runnable {

	final DeleteConfirmListener task;

	DeleteTask(DeleteConfirmListener deleteconfirmlistener) {
		task = deleteconfirmlistener;
	}

	public void run() {
		try {
			String packetPath = (new StringBuilder()).append(task.item.packet.datapkgInstallPath).append("/").append(task.item.packet.datapkgRootEntries).toString();
			if (!isInsideDataFolder(new File(packetPath))) {
				throw new IOException("Packet path outside data folders: " + packetPath);
			}
			FileUtils.deleteRecursively(new File(packetPath));
			SharedPreferences sharedpreferences = task.fragment.app.getPrefs();
			sharedpreferences.edit().remove((new StringBuilder()).append("pref_extracted_data_package_").append(task.item.packet.apkpkgName).toString()).commit();
			// The record comes from findPacket at confirm time, so a package with no database row
			// only loses its files and preference.
			if (task.packet != null) {
				task.fragment.packetService.deletePacket(task.packet.apkpkgId, task.packet.apkpkgName);
			}
			ThreadPools.post(new RemoveItemTask(this));
			return;
		} catch (Exception e) {
			Logger.error(e);
		}
		ThreadPools.post(new DeleteFailedTask(this));
	}

	private boolean isInsideDataFolder(File target) throws IOException {
		String targetPath = target.getCanonicalPath();
		String[] rootPaths = task.fragment.resources.getStringArray(R.array.packet_sdcard_files);
		for (String rootPath : rootPaths) {
			String basePath = new File(Environment.getExternalStorageDirectory(), rootPath).getCanonicalPath();
			// Appending the separator rejects the root itself and siblings sharing its prefix.
			// With root E/r, E/r/x passes but E/r and E/rx/y fail. Canonical paths resolve ".."
			// first.
			if (targetPath.startsWith(basePath + File.separator)) {
				return true;
			}
		}
		return false;
	}
}
