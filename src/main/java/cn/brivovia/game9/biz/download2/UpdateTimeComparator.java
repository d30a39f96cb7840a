/*
 * Sorts installed game rows by the package's last update time, newest first, for use when there is
 * no play history. Equal times compare as 0, so the stable Collections.sort keeps their order.
 */
package cn.brivovia.game9.biz.download2;

import android.os.Build;

import java.io.File;
import java.util.Comparator;

class UpdateTimeComparator implements Comparator {
	final MyGamesFragment fragment;

	UpdateTimeComparator(MyGamesFragment f) {
		super();
		fragment = f;
	}

	@Override
	public int compare(Object o1, Object o2) {
		return compareItems((InstalledGameItem) o1, (InstalledGameItem) o2);
	}

	public int compareItems(InstalledGameItem a, InstalledGameItem b) {
		long timeA = getSortTime(a);
		long timeB = getSortTime(b);
		// For example, timeA 500 and timeB 300 give -1, so A goes first.
		return timeA > timeB ? -1 : (timeA == timeB ? 0 : 1);
	}

	/**
	 * Uses lastUpdateTime on API 9 and later and the APK file's modification time before that, the
	 * same as RecentPlayComparator.
	 */
	private long getSortTime(InstalledGameItem item) {
		long sortTime = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			sortTime = item.gameInfo.lastUpdateTime;
		} else {
			sortTime = new File(item.gameInfo.sourceDir).lastModified();
		}
		return sortTime;
	}
}
