/*
 * Orders AppEntry objects by the natural, case-sensitive String ordering of their remark fields;
 * PkgListAdapter.addItem sorts the whole list with it after every insertion.
 */
package cn.brivovia.game9.biz.packages;

import java.util.Comparator;

import cn.brivovia.game9.model.pojo.AppEntry;

class PkgNameComparator implements Comparator {

    final InstalledPkgsFragment owner;

    public int compare(Object obj, Object obj1) {
        return compareByPackage((AppEntry) obj, (AppEntry) obj1);
    }

    public PkgNameComparator(InstalledPkgsFragment mainmorePkgsPage) {
        owner = mainmorePkgsPage;
    }

    public int compareByPackage(AppEntry apkfileinfo, AppEntry apkfileinfo1) {
        return apkfileinfo.remark.compareTo(apkfileinfo1.remark);
    }

}
