package cn.brivovia.game9.biz.download.item;

/**
 * Posted to refresh a download list; it only refreshes when the adapter is a DownloadManagerAdapter,
 * and does nothing for any other adapter type.
 */
final class DownloadNotifyTask implements Runnable {
    final FollowAdapter adapter;

    DownloadNotifyTask(FollowAdapter adapter) {
        this.adapter = adapter;
    }


    @Override
    public void run() {
        if (adapter instanceof DownloadManagerAdapter) {
            adapter.notifyDataSetChanged();
        }

    }
}
