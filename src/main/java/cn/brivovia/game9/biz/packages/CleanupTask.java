/*
 * Scans external storage through the fragment's scanDirectory, then posts a PostCleanupTask via
 * ThreadPools.post so the completion steps run only after the scan returns.
 */
package cn.brivovia.game9.biz.packages;

import android.os.Environment;

import cn.brivovia.game9.lib.thread.ThreadPools;

class CleanupTask implements Runnable {

    final InstalledPkgsFragment owner;

    CleanupTask(InstalledPkgsFragment mainmorePkgsPage) {
        owner = mainmorePkgsPage;
    }

    public void run() {
        owner.scanDirectory(Environment.getExternalStorageDirectory());
        ThreadPools.post(new PostCleanupTask(this));
    }
}
