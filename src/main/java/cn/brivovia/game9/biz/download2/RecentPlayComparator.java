/*
 * Orders installed game rows for the recent-play view. New installs come first, games that were
 * played come before unplayed ones, and more recent play times come first. Unplayed games, and
 * pairs with no play time, go by last update time, newest first. The result starts at -1, so any
 * pair that no branch settles puts a first.
 */
package cn.brivovia.game9.biz.download2;

import android.os.Build;

import java.io.File;
import java.util.Comparator;

class RecentPlayComparator implements Comparator {
	final MyGamesFragment fragment;

	RecentPlayComparator(MyGamesFragment f) {
		super();
		fragment = f;
	}

	@Override
	public int compare(Object o1, Object o2) {
		return compareItems((InstalledGameItem) o1, (InstalledGameItem) o2);
	}

	public int compareItems(InstalledGameItem a, InstalledGameItem b) {
		int re = -1;

		// For example, with a new and b not new the result is -1 and a goes first. If both are
		// new, the play-time checks below decide.
		if (a.isNew && !b.isNew) {// a为新安装，放在b之前
			re = -1;
		} else if (!a.isNew && b.isNew) {// b为新安装，放在a之前
			re = 1;
		} else if (a.playTime == null && b.playTime != null) {// a未启动过
			// b有过启动，a放在b之后
			if (b.playTime > 0) {
				re = 1;
			}
		} else if (a.playTime != null && b.playTime == null) {
			// b未启动
			if (a.playTime <= 0) {
				re = 1;
			}
		} else if (a.playTime != null && b.playTime != null) {
			if (a.playTime > 0 && b.playTime <= 0) {
				// b未启动，放在a之后
				re = -1;
			} else if (a.playTime <= 0 && b.playTime > 0) {
				// a未启动，放在b之后
				re = 1;
			} else if (a.playTime == 0 && b.playTime == 0) {// 两个游戏都未启动过，比较安装时间
				// When both play times are 0, the newer update time goes first. If a is older, the
				// result is 1 and b goes ahead.
				if (getSortTime(a) == getSortTime(b)) {
					re = 0;
				} else if (getSortTime(a) < getSortTime(b)) {
					re = 1;
				}
			} else if (a.playTime.longValue() == b.playTime.longValue()) {
				re = 0;
			} else if (a.playTime < b.playTime) {
				re = 1;
			}
		} else if (getSortTime(a) == getSortTime(b)) {
			re = 0;
		} else if (getSortTime(a) < getSortTime(b)) {
			re = 1;
		}
		return re;
	}

	/**
	 * On API 9 and later it uses the package's lastUpdateTime; on older systems it falls back to
	 * the modification time of the APK file at sourceDir.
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
