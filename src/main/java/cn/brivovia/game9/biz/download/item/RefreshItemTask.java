/*
 * Runnable posted by ListItemUpdater.updateItem. It rebinds a visible row's download button state
 * through DownloadStateBinder and then notifies the adapter so every row rebinds.
 */
package cn.brivovia.game9.biz.download.item;

import android.content.Context;

import cn.brivovia.game9.biz.main.gamelist.GameListAdapter;

final class RefreshItemTask implements Runnable {
    final FollowAdapter adapter;
    final Context ctx;
    final DownloadViewHolder itemHolder;
    final GameEntry item;

    RefreshItemTask(FollowAdapter pAdapter, Context pctx, DownloadViewHolder pholder, GameEntry pitem) {
        adapter = pAdapter;
        ctx = pctx;
        itemHolder = pholder;
        item = pitem;
    }

    @Override
    public void run() {
        // GameListAdapter uses detail mode; any other adapter uses list mode.
        int mode = DownloadStateBinder.MODE_LIST;
        if (adapter instanceof GameListAdapter) {
            mode = DownloadStateBinder.MODE_DETAIL;
        }

        DownloadStateBinder.getInstance(ctx).bindState(itemHolder, item, item.getExtras(), item.getPosition(), mode);
        adapter.notifyDataSetChanged();
    }
}
