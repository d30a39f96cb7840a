/*
 * Raw Comparator ordering PackageInfo objects by packageName with String.compareTo; other argument
 * types throw ClassCastException.
 */
package cn.brivovia.game9.biz.util;

import android.content.pm.PackageInfo;

import java.util.Comparator;

final class PackageNameComparator implements Comparator {
	@Override
	public int compare(Object arg0, Object arg1) {
		return comparePackageName((PackageInfo) arg0, (PackageInfo) arg1);
	}

	public int comparePackageName(PackageInfo package1, PackageInfo package2) {
		return package1.packageName.compareTo(package2.packageName);
	}
}
