/*
 * Asks the bridge dispatcher to sync the follow list, with all three of its options set to false.
 */
package cn.brivovia.game9.activity;

import cn.brivovia.game9.api.bridge.gift.BridgeDispatcher;

/**
 * Brings the followed games up to date when the main screen comes back.
 */
class SyncFollowTask implements Runnable {
    final MainActivity activity;

    SyncFollowTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        BridgeDispatcher.syncFollowList(false, false, false);
    }
}
