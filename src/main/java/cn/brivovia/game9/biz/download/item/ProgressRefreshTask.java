/*
 * Runnable posted by ListItemUpdater.updateProgress. It rebinds one visible row's button state,
 * writes the given percent to the row's bar and text, and then notifies the adapter so every row
 * rebinds.
 */
package cn.brivovia.game9.biz.download.item;

import android.content.Context;

import cn.brivovia.game9.biz.main.gamelist.GameListAdapter;

final class ProgressRefreshTask implements Runnable {
    final FollowAdapter adapter;
    final Context ctx;
    final DownloadViewHolder itemHolder;
    final int progress;
    final GameEntry entry;

    ProgressRefreshTask(FollowAdapter adapter, Context ctx, DownloadViewHolder itemHolder, GameEntry entry,
            int progress) {
        this.adapter = adapter;
        this.ctx = ctx;
        this.itemHolder = itemHolder;
        this.entry = entry;
        this.progress = progress;
    }

    @Override
    public void run() {
        // GameListAdapter rows bind in detail mode; every other adapter uses list mode.
        int mode = DownloadStateBinder.MODE_LIST;
        if (adapter instanceof GameListAdapter) {
            mode = DownloadStateBinder.MODE_DETAIL;
        }

        DownloadStateBinder.getInstance(ctx).bindState(itemHolder, entry, entry.getExtras(), entry.getPosition(), mode);
        // Written after bindState, so these are the last values this task sets before the notify
        // triggers getView.
        itemHolder.progressBar.setProgress(progress);
        itemHolder.hintText.setText(progress + "%");
        adapter.notifyDataSetChanged();
    }
}
