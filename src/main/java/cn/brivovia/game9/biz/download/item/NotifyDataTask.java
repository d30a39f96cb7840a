/*
 * Runnable that ListItemUpdater posts to refresh all of an adapter's rows.
 */
package cn.brivovia.game9.biz.download.item;

final class NotifyDataTask implements Runnable {
    final FollowAdapter adapter;

    NotifyDataTask(FollowAdapter pAdapter) {
        adapter = pAdapter;
    }

    @Override
    public void run() {
        adapter.notifyDataSetChanged();
    }
}
