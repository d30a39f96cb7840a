/*
 * Orders package rows by priority, lowest first, and breaks ties by root entry name ignoring case.
 * As a result, equal-priority rows sort alphabetically.
 */
package cn.brivovia.game9.biz.packages;

import java.util.Comparator;

class PacketComparator implements Comparator {

	final PacketManagerFragment fragment;

	PacketComparator(PacketManagerFragment packetmanagerfragment) {
		fragment = packetmanagerfragment;
	}

	public int compare(Object obj, Object obj1) {
		return compareItems((PacketItem) obj, (PacketItem) obj1);
	}

	public int compareItems(PacketItem packetitem, PacketItem packetitem1) {
		if (packetitem.priority == packetitem1.priority) {
			return packetitem.packet.datapkgRootEntries.toLowerCase().compareTo(packetitem1.packet.datapkgRootEntries.toLowerCase());
		}
		// Example: priorities 0 and 1 give -1, so the priority-0 row comes first.
		return packetitem.priority <= packetitem1.priority ? -1 : 1;
	}
}
