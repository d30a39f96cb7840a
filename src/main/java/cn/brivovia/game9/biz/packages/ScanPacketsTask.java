/*
 * Offline path: checks each cached Packet on a pool thread, adds a row for each whose directory
 * still exists, sorts packetItems and posts ScanDoneTask.
 */
package cn.brivovia.game9.biz.packages;

import cn.brivovia.game9.lib.thread.ThreadPools;
import cn.brivovia.game9.model.pojo.Packet;

import java.io.File;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

class ScanPacketsTask implements Runnable {

	final PacketManagerFragment fragment;

	final List packets;

	ScanPacketsTask(PacketManagerFragment packetManagerFragment, List packets) {
		fragment = packetManagerFragment;
		this.packets = packets;
	}

	public void run() {
		Iterator iterator = packets.iterator();
		do {
			if (!iterator.hasNext()) {
				break;
			}
			Packet packet = (Packet) iterator.next();
			if (!new File((new StringBuilder()).append(packet.datapkgInstallPath).append("/").append(
					packet.datapkgRootEntries).toString()).exists()) {
				// Missing packages are skipped before their size is counted.
				continue;
			}
			fragment.totalSize += packet.datapkgFileSize;
			// Apps that are not installed go through addInstalledPacket, which reads a stored
			// logo; installed ones get a row without an icon.
			if (!fragment.isPackageInstalled(packet.apkpkgName)) {
				fragment.addInstalledPacket(packet);
			} else {
				synchronized (PacketManagerFragment.DATA_LOCK) {
					fragment.packetItems.add(new PacketItem(packet, null, 1, 1));
				}
			}
		} while (true);
		// Sorting happens here on the pool thread, so ScanDoneTask receives an already sorted
		// list.
		PacketComparator packetcomparator = new PacketComparator(fragment);
		Collections.sort(fragment.packetItems, packetcomparator);
		ThreadPools.post(new ScanDoneTask(this));
	}
}
