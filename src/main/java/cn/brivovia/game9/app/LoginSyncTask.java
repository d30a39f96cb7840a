/*
 * Handles a switch to the logged-in state. It keeps the first nonzero ucid in
 * AccountState.loginCount and, when debugEnabled, drops per-user follow sync data. It then marks
 * follow syncing as started and starts the follow list and gift book syncs, plus a follow snapshot
 * sync when no user center info is held.
 */
package cn.brivovia.game9.app;

import cn.brivovia.game9.api.bridge.gift.BridgeDispatcher;
import cn.brivovia.game9.biz.account.request.AccountState;
import cn.brivovia.game9.model.parcel.usercenter.UserCenterInfo;
import cn.brivovia.game9.module.log.Logger;

class LoginSyncTask implements Runnable {
    final BrivoViaClientApplication app;

    LoginSyncTask(BrivoViaClientApplication brivoViaClientApplication) {
        this.app = brivoViaClientApplication;
    }

    @Override
    public void run() {
        Logger.log("Account#onReceiveMessage ACCOUNT_STATUS_CHANGE LOGINED", new Object[0]);
        if (AccountState.loginCount == 0 && this.app.getAccountManager().getUcid() != 0) {
            AccountState.loginCount = this.app.getAccountManager().getUcid();
        }
        if (AccountState.debugEnabled) {
            Logger.log("Account# change user", new Object[0]);
            // The key is the ucid followed by a fixed suffix; for example, ucid 123 gives
            // "123last_sync_follow_time". Removing it makes the read below return its -1 default.
            String key = this.app.getAccountManager().getUcid() + "last_sync_follow_time";
            Logger.log("Follow# lastSyncFollowTimeKey : " + key, new Object[0]);
            this.app.getPrefs().edit().remove(key).commit();
            Logger.log("Follow# remove last sync time ", new Object[0]);
            Logger.log("Follow# get last sync time : " + this.app.getPrefs().getLong(key, -1), new Object[0]);
            this.app.getAccountManager().setUserCenterInfo((UserCenterInfo) null);
        }
        Logger.log("Follow#login success, start follow data...", new Object[0]);
        this.app.getRequestManager().putBoolean("isSyncingFollow", true);
        BridgeDispatcher.syncFollowList(false, false, false);
        BridgeDispatcher.syncGiftBook(null, null);
        // When the debugEnabled branch has cleared the user center info, this test is always true,
        // so the snapshot sync runs in that case.
        if (this.app.getAccountManager().getUserCenterInfo() == null) {
            BridgeDispatcher.syncFollowSnapshot();
        }
    }
}
