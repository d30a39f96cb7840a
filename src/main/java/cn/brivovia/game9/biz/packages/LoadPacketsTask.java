/*
 * Handles the data package info reply on a pool thread: unpacks the Packet list, caches each
 * packet, sums sizes, builds rows, then posts LoadDoneTask.
 */
package cn.brivovia.game9.biz.packages;

import android.os.Bundle;

import cn.brivovia.game9.lib.thread.ThreadPools;
import cn.brivovia.game9.model.pojo.Packet;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

class LoadPacketsTask implements Runnable {

	final PacketManagerFragment fragment;

	final Bundle bundle;

	LoadPacketsTask(PacketManagerFragment packetManagerFragment, Bundle bundle1) {
		fragment = packetManagerFragment;
		bundle = bundle1;
	}

	public void run() {
		if (bundle != null) {
			// Needed so the Packet parcelables can be unmarshalled with this app's classes.
			bundle.setClassLoader(PacketManagerFragment.class.getClassLoader());
			ArrayList arraylist = bundle.getParcelableArrayList("data_package_infos");
			Packet packet;
			File file;
			// saveCachedPacket sits in the loop update, so it runs for every packet, including
			// those whose directory is missing.
			for (Iterator iterator = arraylist.iterator(); iterator.hasNext(); fragment.packetService.saveCachedPacket(packet)) {
				packet = (Packet) iterator.next();
				file = new File((new StringBuilder()).append(packet.datapkgInstallPath).append(
						"/").append(packet.datapkgRootEntries).toString());
				// The size is added before the existence check, so missing packages still count
				// toward the total.
				fragment.totalSize = fragment.totalSize + packet.datapkgFileSize;
				if (file.exists()) {
					if (fragment.isPackageInstalled(packet.apkpkgName)) {
						fragment.packetItems.add(new PacketItem(packet, null, 1, 1));
					} else {
						fragment.addUninstalledPacket(packet);
					}
				}
			}

			ThreadPools.post(new LoadDoneTask(this));
		}
	}
}
