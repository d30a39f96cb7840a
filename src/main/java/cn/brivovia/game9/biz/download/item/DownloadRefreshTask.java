/*
 * Runnable that rebinds one holder in detail mode through the shared DownloadStateBinder, passing
 * no bundle and zero speed, then refreshes the adapter. Speed is read only in list mode, so zero
 * changes nothing here.
 */
package cn.brivovia.game9.biz.download.item;

import android.content.Context;

final class DownloadRefreshTask implements Runnable {
    final Context context;

    final DownloadViewHolder holder;

    final GameEntry item;

    final FollowAdapter adapter;

    DownloadRefreshTask(Context context, DownloadViewHolder holder,
                        GameEntry item, FollowAdapter adapter) {
        this.context = context;
        this.holder = holder;
        this.item = item;
        this.adapter = adapter;
    }

    @Override
    public void run() {
        DownloadStateBinder.getInstance(context).bindState(holder, item, null, 0L, DownloadStateBinder.MODE_DETAIL);
        adapter.notifyDataSetChanged();

    }
}
