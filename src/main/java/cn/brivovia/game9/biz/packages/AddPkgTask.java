/*
 * Runnable that passes one AppEntry to the fragment's addItem when run, so an insertion can be
 * posted for later execution.
 */
package cn.brivovia.game9.biz.packages;

import cn.brivovia.game9.model.pojo.AppEntry;

class AddPkgTask implements Runnable {

    final AppEntry item;
    final InstalledPkgsFragment owner;

    AddPkgTask(InstalledPkgsFragment mainmorePkgsPage, AppEntry apkfileinfo) {
        owner = mainmorePkgsPage;
        item = apkfileinfo;
    }

    public void run() {
        owner.addItem(item);
    }
}
