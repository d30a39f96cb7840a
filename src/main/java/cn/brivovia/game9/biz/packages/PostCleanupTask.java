/*
 * Runs after CleanupTask's scan: it refreshes the fragment's empty view, tips and edit controls,
 * hides the loading view, saves mApkInfoCache's string form to preferences, and marks scanning
 * finished so rows can expand and long-click.
 */
package cn.brivovia.game9.biz.packages;

import android.view.View;

class PostCleanupTask implements Runnable {

    final CleanupTask task;

    PostCleanupTask(CleanupTask task) {
        this.task = task;
    }

    public void run() {
        task.owner.updateEmptyView();
        task.owner.mLoadingView.setVisibility(View.GONE);
        task.owner.updateTips();
        task.owner.updateEditEnabled();
        task.owner.mListView.setLongClickable(true);
        // commit writes the preference synchronously, before the scan flags change.
        task.owner.app.getPrefs().edit().putString("pre_key_apk_info_cache", task.owner.mApkInfoCache.toString()).commit();
        task.owner.mScanCompleted = true;
        task.owner.mScanning = false;
        task.owner.mListView.setItemCanExpand(true);
    }
}
