/*
 * Decides whether and how to refresh the user's followed-game list, then signals completion.
 * startSync compares the last sync time, stored in shared preferences under a per-account key,
 * with the constructor flags. It then chooses a full fetch through the request sender, an
 * incremental sync through BridgeDispatcher, or no work at all. A full fetch's reply replaces the
 * local followed list in saveFollowResult and stamps the time. The no-work paths and the full
 * fetch's success or error call notifySyncComplete, which posts SYNC_FOLLOW_COMPLETE to the event
 * center in the main process or through BackProcMessenger otherwise.
 */
package cn.brivovia.game9.api.bridge.gift;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.account.login2.DeviceUtils;
import cn.brivovia.game9.biz.download.impl.InterestedGameManager;
import cn.brivovia.game9.biz.notification.NotificationPushUtil;
import cn.brivovia.game9.lib.datadroid.requestmanager.Request;
import cn.brivovia.game9.model.pojo.InterestedGame;
import cn.brivovia.game9.module.message.EventType;
import cn.brivovia.game9.module.ipc.BackProcMessenger;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.net.request.RequestFactory;

import java.util.ArrayList;

public class FollowSync implements cn.brivovia.game9.lib.datadroid.requestmanager.RequestListener {

    /**
     * 每7天重新全部获取一次
     */
    private final int maxIncrementalAge = 7 * 24 * 3600 * 1000;

    /**
     * 10分钟更新一次
     **/
    private final int skipWindowMs = 10 * 60 * 1000;


    private boolean syncAll = false;

    // 是否跳过近期已经同步过(10分钟内) 
    private boolean skipRecentSync = true;

    private String lastSyncKey = "";

    public FollowSync(boolean all/*必须全部更新*/, boolean ignore /*是否忽略最近更新过的，有一定时间限制*/) {
        syncAll = all;
        skipRecentSync = ignore;
        // The key is built from the ucid at construction time, so ucid 123 gives
        // "123last_sync_follow_time" and each account keeps its own stamp. An instance keeps this
        // key even if the account changes later.
        lastSyncKey = BrivoViaClientApplication.getInstance().getAccountManager().getUcid() + "last_sync_follow_time";

    }

    public void syncIfForeground() {
        if (DeviceUtils.isAppInForeground()) {
            startSync();
        } else {
            Logger.debug("%s# foreground not alive", "Follow");
        }
    }

    public void startSync() {
        Logger.debug("%s# foreground alive, start check follow request.", "Follow");

        SharedPreferences prefs = BrivoViaClientApplication.getInstance().getPrefs();
        long lastSyncTime = prefs.getLong(lastSyncKey, -1L);
        long now = System.currentTimeMillis();
        boolean isFull = false;

        // With syncAll set, the fetch is full only when no stamp exists. Otherwise it falls
        // through to an incremental sync, so syncAll bypasses both the seven-day age check and the
        // ten-minute skip.
        if (syncAll) {
            isFull = lastSyncTime == -1L;
        } else if (lastSyncTime == -1L || (now - lastSyncTime) > maxIncrementalAge) {
            Logger.debug("%s# start sync all", "Follow");
            isFull = true;
        } else if (!skipRecentSync || (now - lastSyncTime) > skipWindowMs) {
            Logger.debug("%s# start sync increase", "Follow");
        } else {
            Logger.debug("%s# not need to sync follow data", "Follow");
            notifySyncComplete();
            return;
        }

        // An incremental sync needs a non-zero ucid, which the log treats as logged in; a full
        // fetch proceeds even without one.
        if (!isFull && BrivoViaClientApplication.getInstance().getAccountManager().getUcid() == 0) {
            Logger.debug("%s# not login, not need to do synchronize increase update.", "Follow");
            notifySyncComplete();
        } else {
            fetchFollowList(isFull);
        }
    }

    public void syncIfReady() {
        SharedPreferences prefs = BrivoViaClientApplication.getInstance().getPrefs();
        long lastSyncTime = prefs.getLong(lastSyncKey, -1L);
        // Waits while the application reports its request as not done, unless no stamp exists yet;
        // in that case the first sync runs regardless.
        if (!BrivoViaClientApplication.getInstance().isRequestDone() && lastSyncTime != -1L) {
            Logger.debug("%s# foreground not alive || first sync not complete", "Follow");
            return;
        }
        startSync();
    }

    private void fetchFollowList(boolean full) {
        if (full) {
            BrivoViaClientApplication.getInstance().getRequestSender().execute(RequestFactory.createFollowListRequest(), this);
        } else {
            // The incremental path hands off to BridgeDispatcher and does not call
            // notifySyncComplete in this class.
            BridgeDispatcher.syncIncreaseFollow();
        }
    }

    @Override
    public void onRequestFinished(Request request, Bundle resultData) {
        switch (request.getRequestType()) {
            case 7002:
                Logger.debug("%s CheckFollowRequest REQUEST_GET_FOLLOW_GAME_LIST onRequestFinished result : %s", "Follow", resultData.toString());
                saveFollowResult(resultData);
                notifySyncComplete();
                break;
        }
    }

    private void notifySyncComplete() {
        BrivoViaClientApplication app = BrivoViaClientApplication.getInstance();
        // Stores true under "isSyncingFollow" in the request manager before announcing completion.
        app.getRequestManager().putBoolean("isSyncingFollow", true);

        if (app.isMainProcess()) {
            app.getEventCenter().post(EventType.SYNC_FOLLOW_COMPLETE, (Object) null);
        } else {
            BackProcMessenger.sendMessage(EventType.SYNC_FOLLOW_COMPLETE.ordinal(), (Parcelable) null);
        }
    }

    @Override
    public void onRequestError(Request request, Bundle resultData, int statusCode, int errorType) {
        switch (request.getRequestType()) {
            case 7002:
                notifySyncComplete();
                break;
        }
    }

    /**
     * Replaces the whole local list: it cancels notification alarms for every previously followed
     * game, clears follows for this ucid, then adds the server list. A missing or empty list
     * therefore leaves the user with no follows. In this class the sync stamp is written only
     * here, so errors and incremental syncs leave it unchanged.
     */
    private void saveFollowResult(Bundle resultData) {
        int ucid = BrivoViaClientApplication.getInstance().getAccountManager().getUcid();
        if (resultData != null) {
            InterestedGameManager interestedGameManager = InterestedGameManager.getInstance();
            // The class loader must be set before reading the parcelable list so that
            // InterestedGame entries can be unparcelled.
            resultData.setClassLoader(InterestedGame.class.getClassLoader());
            ArrayList<InterestedGame> gameList = resultData.getParcelableArrayList("list");
            ArrayList<InterestedGame> oldFollowedGames = interestedGameManager.getAllInterestedGames();
            for (InterestedGame interestedGame : oldFollowedGames) {
                NotificationPushUtil.cancelNotifyAlarms(BrivoViaClientApplication.getInstance(), interestedGame.gameId, 1);
            }
            // 清空旧列表
            interestedGameManager.cancelAllFollow(ucid + "");

            interestedGameManager.getInterestedGameCount();

            if (gameList != null && gameList.size() > 0) {
                interestedGameManager.addInterestedGames(gameList, true);
            }

            // commit writes synchronously, so the stamp is stored before onRequestFinished goes on
            // to notifySyncComplete.
            BrivoViaClientApplication.getInstance()
                    .getPrefs()
                    .edit()
                    .putLong(lastSyncKey, System.currentTimeMillis())
                    .commit();

        }
    }

}
