/*
 * Comparator that orders received gifts newest first by descending timestamp.
 */
package cn.brivovia.game9.api.bridge.gift;

import cn.brivovia.game9.model.pojo.MyGiftInfo;

import java.util.Comparator;

class GiftGotComparator implements Comparator<MyGiftInfo>{
	final SyncGiftGotRequest owner;
	
	GiftGotComparator(SyncGiftGotRequest splitTask){
		this.owner = splitTask;
	}

	@Override
	public int compare(MyGiftInfo lhs, MyGiftInfo rhs) {
		return compareTimestamp(lhs, rhs);
	}
	
	public int compareTimestamp(MyGiftInfo lhs, MyGiftInfo rhs){
		// Explicit comparisons keep the result in -1..1 even when long timestamps differ by more
		// than an int can hold.
		return lhs.timestamp > rhs.timestamp ? -1 : (lhs.timestamp < rhs.timestamp ? 1 : 0);
	}

}
