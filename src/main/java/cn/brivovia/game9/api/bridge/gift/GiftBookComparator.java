/*
 * Comparator that orders booked gifts newest first by descending timestamp.
 */
package cn.brivovia.game9.api.bridge.gift;

import cn.brivovia.game9.model.pojo.BookGiftInfo;

import java.util.Comparator;

class GiftBookComparator implements Comparator<BookGiftInfo>{
	final SyncGiftBookRequest owner;
	
	GiftBookComparator(SyncGiftBookRequest splitTask){
		this.owner = splitTask;
	}

	@Override
	public int compare(BookGiftInfo lhs, BookGiftInfo rhs) {
		return compareTimestamp(lhs, rhs);
	}
	
	public int compareTimestamp(BookGiftInfo lhs, BookGiftInfo rhs){
		// Example: timestamps 200 and 100 give -1, placing 200 first; equal timestamps give 0.
		return lhs.timestamp > rhs.timestamp ? -1 : (lhs.timestamp < rhs.timestamp ? 1 : 0);
	}

}
