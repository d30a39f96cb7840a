/*
 * Keeps the local list of followed games and ties it to server requests, notifications and
 * app-wide events, all through one lazily created shared instance. Following and unfollowing are
 * sent to the server with callback objects, while the add, delete and clear methods change the
 * local table. Each of those can post a FOLLOW_STATE_CHANGE event whose payload is gameId, pkgName
 * and isFollow objects built by the JSON helpers. A separate sync path uploads, for each followed
 * game, whether a package is known locally. The reply comes back through onRequestFinished or
 * onRequestError and is split into scene, game and apk events, which show notifications, set
 * alarms and update summaries. Preferences hold the state shared across calls: game ids already
 * sent an apk notification, a per-game daily scene quota and the server's last request time.
 */
package cn.brivovia.game9.biz.download.impl;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.download.callback.DefaultObserver;
import cn.brivovia.game9.biz.download.callback.Observer;
import cn.brivovia.game9.biz.download.callback.StatusListener;
import cn.brivovia.game9.biz.packagestate.InstalledGameManager;
import cn.brivovia.game9.biz.notification.NotificationPushUtil;
import cn.brivovia.game9.biz.stat.StatManager;
import cn.brivovia.game9.biz.util.GameUtil;
import cn.brivovia.game9.lib.datadroid.requestmanager.Request;
import cn.brivovia.game9.lib.datadroid.requestmanager.RequestListener;
import cn.brivovia.game9.lib.net.NetworkMonitor;
import cn.brivovia.game9.lib.util.IoUtils;
import cn.brivovia.game9.model.db.ServiceLocator;
import cn.brivovia.game9.model.db.DownloadRecordDao;
import cn.brivovia.game9.model.db.InterestedGameDao;
import cn.brivovia.game9.model.db.NetGameNotificationDao;
import cn.brivovia.game9.model.parcel.other.FollowMessage;
import cn.brivovia.game9.model.pojo.GameNotifyInfo;
import cn.brivovia.game9.model.pojo.InterestedGame;
import cn.brivovia.game9.model.pojo.NetGameNotificationInfo;
import cn.brivovia.game9.module.message.EventType;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.net.request.RequestFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements RequestListener so that the sync request can name this object as its listener; only
 * request type 3501 is acted on.
 */
public class InterestedGameManager implements RequestListener {
    private static InterestedGameManager sInstance;

    private Observer interestListener = new DefaultObserver();
    private InterestedGameDao interestedGameDao;
    private NetGameNotificationDao gameMessageDao;
    /**
     * 保存已推送过apk通知的记录
     */
    private HashSet notifiedApkIds = new HashSet();

    /**
     * Rebuilds the notified-apk set from the comma-joined string that syncApkNotifiedListToPref
     * writes, so the set survives process restarts.
     */
    private InterestedGameManager() {
        String appList = BrivoViaClientApplication.getInstance().getPrefs().getString(
                "pre_key_apk_notified_list",
                "");
        // For a stored "12,40," the split gives "12" and "40", because Java drops trailing empty
        // strings. An empty preference gives a single empty string, which is added as well.
        Collections.addAll(notifiedApkIds, appList.split(","));
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static InterestedGameManager getInstance() {
        if (sInstance == null) {
            sInstance = new InterestedGameManager();
        }
        return sInstance;
    }

    /**
     * Ignores type and returns the same tag for every value.
     */
    public String getStatTag(int type) {
        return "all_all_gz";
    }

    /**
     * 统计入口
     *
     * @param type   类型
     * @param gameId 游戏id
     */
    public void reportOpenClick(int type, int gameId) {
        // Only the open stat carries a timestamp; the install and enter-game stats end right after
        // the game id and a backtick.
        long timestamp = System.currentTimeMillis();

        // Types 1, 2 and 3 pick one of three scene tags; any other type records no stat.
        switch (type) {
            case 1:
                StatManager.getInstance().addStat("btn_open`xqy_kc_gz_tz`" + gameId + "`" + timestamp);
                break;
            case 2:
                StatManager.getInstance().addStat("btn_open`xqy_lbfh_gz_tz`" + gameId + "`" + timestamp);
                break;
            case 3:
                StatManager.getInstance().addStat("btn_open`xqy_anb_gz_tz`" + gameId + "`" + timestamp);
                break;
            default:
                break;

        }
    }

    /**
     * 统计入口
     *
     * @param type   类型
     * @param gameId 游戏id
     */
    public void reportInstallClick(int type, int gameId) {
        // Same type-to-tag mapping as reportOpenClick, without the timestamp field.
        switch (type) {
            case 1:
                StatManager.getInstance().addStat("btn_install`xqy_kc_gz_tz`" + gameId + "`");
                break;
            case 2:
                StatManager.getInstance().addStat("btn_install`xqy_lbfh_gz_tz`" + gameId + "`");
                break;
            case 3:
                StatManager.getInstance().addStat("btn_install`xqy_anb_gz_tz`" + gameId + "`");
                break;
            default:
                break;

        }
    }

    /**
     * 统计入口
     *
     * @param type   类型
     * @param gameId 游戏id
     */
    public void reportEnterGameClick(int type, int gameId) {
        // Same mapping again for the enter-game button; unknown types are ignored.
        switch (type) {
            case 1:
                StatManager.getInstance().addStat("btn_entergame`xqy_kc_gz_tz`" + gameId + "`");
                break;
            case 2:
                StatManager.getInstance().addStat("btn_entergame`xqy_lbfh_gz_tz`" + gameId + "`");
                break;
            case 3:
                StatManager.getInstance().addStat("btn_entergame`xqy_anb_gz_tz`" + gameId + "`");
                break;
            default:
                break;

        }
    }

    public boolean isFollowed(int gameId) {
        // Follow state is checked for the currently signed-in account's ucid, not for every
        // account stored locally.
        int ucId = BrivoViaClientApplication.getInstance().getAccountManager().getUcid();
        return getInterestedGameDao().hasInterestedGame(gameId, ucId);
    }

    /**
     * Passes the id array straight to the DAO, which defines the map's keys and values.
     */
    public HashMap getFollowStateMap(int[] gameIdArray) {
        return getInterestedGameDao().getInterestedGameIds(gameIdArray);
    }

    /**
     * 获取所有关注游戏的信息
     *
     * @return 关注游戏的信息列表
     */
    public ArrayList getAllInterestedGames() {
        ArrayList<InterestedGame> gameInfoList = getInterestedGameDao().getAllInterestedGames();
        // Turns a null DAO result into an empty list, so callers can iterate without a null check.
        if (gameInfoList == null) {
            return new ArrayList(0);
        } else {
            return gameInfoList;
        }
    }

    public ArrayList getInterestedGames(String ucCache) {
        // Same null-to-empty rule as getAllInterestedGames, filtered by the ucCache string exactly
        // as given.
        ArrayList<InterestedGame> gameInfoList = getInterestedGameDao().getInterestedGamesByUser(ucCache);
        if (gameInfoList == null) {
            return new ArrayList(0);
        } else {
            return gameInfoList;
        }
    }

    private InterestedGameDao getInterestedGameDao() {
        // Fetched from ServiceLocator on first use and cached in the field for later calls.
        if (interestedGameDao == null) {
            interestedGameDao = (InterestedGameDao) ServiceLocator.get(InterestedGameDao.class);
        }
        return interestedGameDao;
    }

    private NetGameNotificationDao getGameMessageDao() {
        // Same lazy lookup and caching as getInterestedGameDao.
        if (gameMessageDao == null) {
            gameMessageDao = (NetGameNotificationDao) ServiceLocator.get(NetGameNotificationDao.class);
        }
        return gameMessageDao;
    }

    /**
     * 构建本地关注游戏的安装包状态列表
     *
     * @return 没有关注游戏时返回null
     */
    private JSONArray buildLocalGameStateArray() {

        List<InterestedGame> localAllInterestedGames = getInterestedGameDao().getAllInterestedGames();
        JSONArray jsonArray = null;
        // When there are no followed games, jsonArray stays null and uploadInterestedGameState
        // sends nothing.
        if (localAllInterestedGames != null && localAllInterestedGames.size() > 0) {
            DownloadRecordDao downloadRecordDao = (DownloadRecordDao) ServiceLocator.get(DownloadRecordDao.class);
            InstalledGameManager installedGameManager = BrivoViaClientApplication.getInstance().getDownloadManager();
            jsonArray = new JSONArray();
            for (InterestedGame interestedGame : localAllInterestedGames) {
                JSONObject jsonObject = new JSONObject();
                // Checks run from cheapest to most costly. The in-memory notified set comes first,
                // then the download record, then the installed check, and each later check runs
                // only while hasApk is still false.
                boolean hasApk = notifiedApkIds.contains(String.valueOf(interestedGame.gameId));
                if (!hasApk) {
                    hasApk = downloadRecordDao.hasRecord(interestedGame.gameId);
                }
                if (!hasApk) {
                    hasApk = installedGameManager.isGameInstalled(interestedGame.gameId);
                }
                try {
                    jsonObject.put("gameId", interestedGame.gameId);
                    jsonObject.put("hasPkg", hasApk ? 1 : 0);
                    jsonArray.put(jsonObject);
                } catch (JSONException e) {
                    // A failed put skips only this game; the rest of the array is still built.
                    Logger.error("Interest#add gameId error in getInterestedGameLocalState# gameId:%d, exception:%s", interestedGame.gameId, e);
                }
            }
        }
        return jsonArray;
    }

    /**
     * 上传本地关注游戏状态，请求服务器返回相关事件
     */
    private void uploadInterestedGameState(Context context) {
        JSONArray jsonArray = buildLocalGameStateArray();
        if (jsonArray != null) {
            // A missing IMEI is sent as an empty string, and the separate flag argument below
            // tells the server whether one was found.
            String imei = GameUtil.getImei(getContext());
            if (imei == null) {
                imei = "";
            }
            try {
                BrivoViaClientApplication app = BrivoViaClientApplication.getInstance();
                // The last-post time defaults to now when no earlier response has stored reqTime.
                // The request names this object as its listener, so the reply reaches
                // onRequestFinished or onRequestError.
                app.getRequestSender().execute(
                        RequestFactory.createNetGameInfoListRequest(
                                jsonArray.toString(),
                                GameUtil.getImei(getContext()) != null ? 1 : 0,
                                app
                                        .getPrefs().getLong(
                                                "pre_key_last_post_interested_game_time",
                                                System.currentTimeMillis()),
                                imei,
                                Build.MODEL,
                                getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode,
                                NetworkMonitor.getNetworkType().getValue()),
                        this);
            } catch (Exception e) {
                // Any failure here, including getPackageInfo failing to find the app's own
                // package, is logged and nothing is sent.
                Logger.error("Interest#request check game events from server error# exception:" + e);
            }
        }
    }

    /**
     * Parses the "data" string of a sync reply. A null bundle or an empty string leaves everything
     * unchanged, including the stored request time.
     */
    private void handleServerResponse(Bundle bundle) {
        if (bundle != null) {
            try {
                String jsonStr = bundle.getString("data");
                if (!TextUtils.isEmpty(jsonStr)) {
                    JSONObject resultObj = new JSONObject(jsonStr);
                    // Each processor catches its own JSONException, so a missing or broken list in
                    // one section does not stop the other two.
                    processSceneEvents(getContext(), resultObj);
                    processGameEvents(getContext(), resultObj);
                    processApkEvents(getContext(), resultObj);

                    // 记录服务器返回的请求时间，供下次请求使用
                    long reqTime = IoUtils.getLong(resultObj, "reqTime");

                    // The stored reqTime is sent as the last-post time in the next upload. It is
                    // written only after all three processors return; an exception escaping to the
                    // outer catch skips the write.
                    SharedPreferences.Editor ed = BrivoViaClientApplication.getInstance().getPrefs().edit();
                    ed.putLong("pre_key_last_post_interested_game_time", reqTime);
                    ed.commit();
                }
            } catch (Exception e) {
                Logger.error("Interest#response check game events from server error# exception:" + e);
            }
        }
    }

    /**
     * 拉取服务器关联游戏变化情况
     */
    @Deprecated
    public synchronized void syncInterestedGameState(Context context) {
        // Synchronized entry point for the sync: it builds the state array and sends the request,
        // and the reply is handled later on the listener path.
        uploadInterestedGameState(context);
    }

    /**
     * 处理服务器返回的礼包场景事件
     */
    private void processSceneEvents(final Context context, JSONObject resultObj) {
        try {
            // getJSONArray throws when "sceneList" is absent, and the catch below then skips all
            // scene events.
            JSONArray sceneArray = resultObj.getJSONArray("sceneList");
            if (sceneArray != null) {
                int sceneCount = sceneArray.length();
                for (int i = 0; i < sceneCount; i++) {
                    JSONObject jObj = sceneArray.getJSONObject(i);
                    if (jObj == null) {
                        continue;
                    }

                    long sceneId = -1;
                    if (jObj.has("sceneId")) {
                        sceneId = IoUtils.getLong(jObj, "sceneId");
                    }
                    int gameId = -1;
                    if (jObj.has("gameId")) {
                        gameId = jObj.getInt("gameId");
                    }
                    // tag stays -1 without a gameId, and later it is -1 when the daily quota is
                    // full; in both cases the scene is skipped. Otherwise it is 1 or 2.
                    int tag = -1;
                    if (gameId != -1) {
                        tag = tryConsumeSceneQuota(gameId); // 有gameId才进行计数，不然无法计算每天
                    }

                    if (tag == -1) {
                        continue;
                    }
                    // Entries also need a positive gameId and a sceneId before a notification is
                    // shown. Missing msg1 or msg2 fall back to empty strings.
                    if (gameId <= 0 || sceneId == -1) {
                        continue;
                    }
                    String msg1 = "";
                    String msg2 = "";
                    if (jObj.has("msg1")) {
                        msg1 = jObj.getString("msg1");
                    }
                    if (jObj.has("msg2")) {
                        msg2 = jObj.getString("msg2");
                    }
                    StatManager.getInstance().addStat("noti_receive`gz_lbfh`" + sceneId + "`");
                    // The quota count (1 or 2) goes into the notify id together with gameId and
                    // scene type 2.
                    int notifyId = NotificationPushUtil.createNotifyId(gameId, 2, tag);
                    NotificationPushUtil.showNotificationFromFields(
                            3,
                            "/gift/detail.html?pagetype=game_article&sceneId=" + sceneId + "&gameId=" + gameId,
                            msg1,
                            msg2
                            , notifyId, notifyId, 2
                            , sceneId
                            , gameId
                            , null
                            , 0, "");
                    // The notification body msg2 also becomes the followed game's stored summary.
                    updateGameSummary(gameId, msg2);
                    StatManager.getInstance().addStat("noti_display`gz_lbfh`" + sceneId + "`");
                }
            }
        } catch (JSONException e) {
            Logger.warn("Interest#process scene events failed# exception: " + e);
        }
    }

    /**
     * 检查该游戏当天的场景通知配额，每天最多两次
     *
     * @return 当天已计数次数，配额已满时返回-1
     */
    private int tryConsumeSceneQuota(int gameId) {
        // The preference "pre_key_scene_limit_count_<gameId>" holds today + "_" + count. The date
        // is read as the first six characters and the count from index 7, so this relies on
        // formatDate returning six characters. With today = D: no entry gives "D_1" and returns 1;
        // "D_1" gives "D_2" and returns 2; "D_2" returns -1 with no write. An entry from another
        // day restarts at "D_1".
        BrivoViaClientApplication app = BrivoViaClientApplication.getInstance();
        String perfDate = app.getPrefs().getString("pre_key_scene_limit_count_" + gameId, "");
        String today = IoUtils.formatDate(System.currentTimeMillis());
        int alreadyCount = 0;
        if ((today + "_2").equals(perfDate)) { // 2次已满，拒绝记录
            Logger.debug("Interest#it is 2 times now# gameId:" + gameId);
            return -1;
        }
        // Integer.parseInt can throw NumberFormatException here; processSceneEvents does not catch
        // it, so it reaches the outer catch in handleServerResponse.
        if (!"".equals(perfDate) && today.equals(perfDate.substring(0, 6))) {
            // 有上次记录，且是今天的记录，才进行计数
            alreadyCount = Integer.parseInt(perfDate.substring(7));
        }
        SharedPreferences.Editor ed = app.getPrefs().edit();
        // The pre-increment both stores and returns the new count.
        ed.putString("pre_key_scene_limit_count_" + gameId, today + "_" + ++alreadyCount).commit();
        Logger.debug("Interest#could process this event# alreadyCount:" + alreadyCount);

        return alreadyCount;
    }

    private void processGameEvents(Context context, JSONObject resultObj) {
        try {
            JSONArray eventArray = resultObj.getJSONArray("eventList");
            if (eventArray != null) {
                int eventCount = eventArray.length();
                for (int i = 0; i < eventCount; i++) {
                    JSONObject jObj = eventArray.getJSONObject(i);
                    if (jObj == null) {
                        continue;
                    }
                    long eventId = -1;
                    if (jObj.has("eventId")) {
                        eventId = IoUtils.getLong(jObj, "eventId");
                    }
                    int gameId = -1;
                    if (jObj.has("gameId")) {
                        gameId = jObj.getInt("gameId");
                    }
                    long beginTime = -1;
                    if (jObj.has("beginTime")) {
                        beginTime = IoUtils.getLong(jObj, "beginTime");
                    }
                    String msg1 = null;
                    if (jObj.has("msg1")) {
                        msg1 = jObj.getString("msg1");
                    }
                    String msg2 = null;
                    if (jObj.has("msg2")) {
                        msg2 = jObj.getString("msg2");
                    }
                    // An event needs an eventId, a positive gameId and a beginTime. Missing
                    // messages stay null here, unlike the empty-string defaults used for scenes
                    // and apks.
                    if (eventId == -1 || gameId <= 0 || beginTime == -1) {
                        continue;
                    }
                    StatManager.getInstance().addStat("noti_receive`gz_kc`" + eventId + "`");

                    final long currentTime = System.currentTimeMillis();
                    NetGameNotificationInfo info = new NetGameNotificationInfo();
                    // An alarm of type 1 is set for beginTime only while that time is still ahead.
                    // Events that have already begun record the receive stat and nothing else.
                    if (currentTime < beginTime) {
                        info.url = "/game/detail.html?pagetype=game_detail&gameId=" + gameId;
                        info.title = msg1;
                        info.content = msg2;
                        info.gameId = gameId; // 本地代表游戏id的字段
                        info.targetId = eventId; // 本地代表游戏事件id的字段
                        info.alarmType = 1;
                        info.status = 0;
                        info.getGiftTime = beginTime;
                        ContentValues cv = new ContentValues();
                        cv.put("title", msg1);
                        cv.put("content", msg2);
                        cv.put("get_gift_time", beginTime);
                        NotificationPushUtil.updateNotifyInfoAndSetAlarm(context, cv, info);
                    }
                    // Example: if beginTime is three hours away, both alarms are set, type 1 at
                    // beginTime and type 4 one hour before it. If it is thirty minutes away, only
                    // type 1 is set.
                    long fourhour_missual = beginTime - 60 * 60 * 1000; // 提前一个小时
                    // This condition implies the one above, so info already carries url, title,
                    // content and ids; only alarmType and the time are replaced before the second
                    // call.
                    if (currentTime < fourhour_missual) { // 当前时间早于提前提醒的时间
                        info.alarmType = 4;
                        info.getGiftTime = fourhour_missual;
                        ContentValues cv = new ContentValues();
                        cv.put("title", msg1);
                        cv.put("content", msg2);
                        cv.put("get_gift_time", fourhour_missual);
                        NotificationPushUtil.updateNotifyInfoAndSetAlarm(context, cv, info);
                    }
                }
            }
        } catch (JSONException e) {
            Logger.error("Interest#processGameEvents failed# exception: " + e);
        }
    }

    private void processApkEvents(Context context, JSONObject resultObj) {
        try {
            JSONArray apkArray = resultObj.getJSONArray("apkList");
            if (apkArray != null) {
                int apkCount = apkArray.length();
                for (int i = 0; i < apkCount; i++) {
                    JSONObject jObj = apkArray.getJSONObject(i);
                    if (jObj == null) {
                        continue;
                    }
                    int gameId = -1;
                    if (jObj.has("gameId")) {
                        gameId = jObj.getInt("gameId");
                    }
                    String msg1 = "";
                    if (jObj.has("msg1")) {
                        msg1 = jObj.getString("msg1");
                    }
                    String msg2 = "";
                    if (jObj.has("msg2")) {
                        msg2 = jObj.getString("msg2");
                    }
                    // Only a positive gameId is required. The apk notification uses type 3, a
                    // fixed 0 in the notify id and -1L in place of a scene id.
                    if (gameId <= 0) {
                        continue;
                    }

                    StatManager.getInstance().addStat("noti_receive`gz_azb`" + gameId + "`");
                    int notifyId = NotificationPushUtil.createNotifyId(gameId, 3, 0);
                    NotificationPushUtil.showNotificationFromFields(
                            3
                            , "/game/detail.html?pagetype=game_detail&gameId=" + gameId,
                            msg1,
                            msg2
                            , notifyId, notifyId, 3
                            , -1L
                            , gameId
                            , null
                            , 0, "");
                    updateGameSummary(gameId, msg2);
                    // After this, buildLocalGameStateArray reports hasPkg 1 for the game, whatever
                    // its download or install state.
                    markApkNotified(gameId);
                    StatManager.getInstance().addStat("noti_display`gz_azb`" + gameId + "`");
                }
            }
        } catch (JSONException e) {
            Logger.error("Interest#process Apk Events failed# exception:" + e);
        }
    }

    /**
     * Adds the id in memory and at once rewrites the whole preference, so the set and the stored
     * string stay in step.
     */
    private void markApkNotified(int gameId) {
        notifiedApkIds.add(String.valueOf(gameId));
        syncApkNotifiedListToPref();
    }

    /**
     * 将已通知过的apk记录同步保存到本地配置
     */
    private void syncApkNotifiedListToPref() {
        // Writes every id followed by a comma, for example "12,40,", in the HashSet's unspecified
        // order; the constructor's split reads this format back.
        StringBuilder sb = new StringBuilder();
        for (Object i : notifiedApkIds) {
            sb.append(i + ",");
        }
        String updateList = sb.toString();
        Logger.debug("Interest#syncApkNotifyListToPref: " + updateList);
        SharedPreferences.Editor ed = BrivoViaClientApplication.getInstance().getPrefs().edit();
        ed.putString("pre_key_apk_notified_list", updateList);
        ed.commit();
    }

    /**
     * Writes only the summary column of the row or rows the DAO matches by gameId.
     */
    public void updateGameSummary(int gameId, String summary) {
        InterestedGameDao dao = getInterestedGameDao();
        ContentValues cv = new ContentValues();
        cv.put("summary", summary);
        dao.updateInterestedGame(cv, gameId);
    }

    /**
     * Inserts the game only when the DAO finds no row for the same ucId and gameId; both are
     * converted to strings because the table stores them that way.
     */
    int addInterestedGame(InterestedGame interestedGame, boolean informChange) {
        if (interestedGame != null) {
            InterestedGameDao dao = getInterestedGameDao();
            String ucId = interestedGame.ucId + ""; // 数据库中记录为String
            String gameId = interestedGame.gameId + ""; // 数据库中记录为String
            ArrayList list = dao.getInterestedGame(ucId, gameId);
            // A duplicate is logged and not inserted. The change event below is still posted with
            // isFollow true.
            if (list == null || list.size() == 0) {
                dao.insertInterestedGame(interestedGame);
                Logger.debug("Interest#add to interested game table complete!# gameId:" + interestedGame.gameId);
            } else {
                Logger.error("Interest#already has this game in interested game table# gameId:" + interestedGame.gameId);
            }
            if (informChange) {
                JSONArray singleArray = toSingleJsonArray(interestedGame.gameId, interestedGame.packageName, true);
                BrivoViaClientApplication.getInstance().getEventCenter().post(
                        EventType.FOLLOW_STATE_CHANGE,
                        singleArray,
                        3);
            }
        }
        // Returns -1 in every case, including a null game.
        return -1;
    }

    /**
     * Send a follow request to the server for the game
     *
     * @param interestedGame the game to follow
     * @param informChange   whether to send a changed event
     * @param callback       result listener
     */
    public void followGame(InterestedGame interestedGame, boolean informChange, StatusListener callback) {
        // A null game sends no request and never calls back the listener.
        if (interestedGame != null) {
            // A ucId of 0 is replaced with the signed-in account's ucid before the game is handed
            // to the callback.
            if (interestedGame.ucId == 0) {
                interestedGame.ucId = BrivoViaClientApplication.getInstance().getAccountManager().getUcid();
            }
            Request request = RequestFactory.createFollowGameRequest("" + interestedGame.gameId);
            // FollowCallback receives this manager, the game, the inform flag and the caller's
            // listener, and it handles the server's answer.
            BrivoViaClientApplication.getInstance().getRequestSender().execute(request, new FollowCallback(this, interestedGame, informChange, callback));
        }
    }

    /**
     * @param gameInfoList
     * @param informChange : whether to send a changed event
     */
    public int addInterestedGames(ArrayList gameInfoList, boolean informChange) {
        // Inserts the whole list in one DAO call without the per-game duplicate lookup that
        // addInterestedGame does. A null or empty list does nothing; the result is always -1.
        if (gameInfoList != null && gameInfoList.size() != 0) {
            InterestedGameDao dao = getInterestedGameDao();
            dao.insertInterestedGames(gameInfoList);
            if (informChange) {
                JSONArray jsonArray = toJsonArray(gameInfoList);
                BrivoViaClientApplication.getInstance().getEventCenter().post(
                        EventType.FOLLOW_STATE_CHANGE,
                        jsonArray,
                        3);
            }
        }
        return -1;
    }

    /**
     * Despite its name, this removes the signed-in account's local row for gameId and cancels that
     * game's alarms. It reports true only when the DAO deleted at least one row.
     */
    final boolean followGameById(Context context, int gameId, String pkgName, boolean informChange) {
        int ucId = BrivoViaClientApplication.getInstance().getAccountManager().getUcid();
        int resultCode = getInstance().deleteInterestedGame("" + ucId, "" + gameId);

        // The alarm type passed to the cancel call depends on sign-in state: 6 when logged in, 1
        // otherwise.
        NotificationPushUtil.cancelNotifyAlarms(context, gameId, BrivoViaClientApplication.getInstance().getAccountManager().isLoggedIn() ? 6 : 1);

        if (informChange) {
            JSONArray singleArray = toSingleJsonArray(gameId, pkgName, false);
            BrivoViaClientApplication.getInstance().getEventCenter().post(
                    EventType.FOLLOW_STATE_CHANGE,
                    singleArray,
                    3);
            // A second event carries just the removed game id, for listeners of deleted
            // interested-game data.
            BrivoViaClientApplication.getInstance().getEventCenter().post(
                    EventType.INTERESTED_GAME_DATA_DELETE, Collections.singletonList(gameId), 3);
        }
        return (resultCode > 0 ? true : false);
    }

    /**
     * Cancel games from interested game table for user
     *
     * @param gameInfoList
     * @param informChange : whether to send a changed event
     * @return number of removed records
     */
    private int cancelFollowGames(Context context, ArrayList gameInfoList, boolean informChange) {
        // Deletes all listed games for the current ucid in one call and then marks each object not
        // followed. The event built afterwards therefore carries isFollow false. Returns the
        // deleted row count, or 0 for a null or empty list.
        int resultCode = 0;
        if (gameInfoList != null && gameInfoList.size() != 0) {
            int ucId = BrivoViaClientApplication.getInstance().getAccountManager().getUcid();
            String[] idArray = new String[gameInfoList.size()];
            for (int i = 0; i < gameInfoList.size(); i++) {
                idArray[i] = "" + ((InterestedGame) gameInfoList.get(i)).gameId;
            }
            resultCode = getInstance().deleteInterestedGamesByIds("" + ucId, idArray);
            Iterator it = gameInfoList.iterator();
            while (it.hasNext()) {
                InterestedGame ig = (InterestedGame) it.next();
                ig.isFollow = false;
                // Alarms are always cancelled with type 1 here, whatever the sign-in state.
                NotificationPushUtil.cancelNotifyAlarms(context, ig.gameId, 1);
            }
            if (informChange) {
                JSONArray jsonArray = toJsonArray(gameInfoList);
                BrivoViaClientApplication.getInstance().getEventCenter().post(
                        EventType.FOLLOW_STATE_CHANGE,
                        jsonArray,
                        3);
            }
        }
        return resultCode;
    }

    /**
     * 从本地移除指定的关注游戏
     *
     * @param context
     * @param gameId
     * @param pkgName
     * @param informChange
     */
    public void followGameAndNotify(Context context, int gameId, String pkgName, boolean informChange) {
        // Only local removal happens here; the boolean result of followGameById is dropped.
        followGameById(context, gameId, pkgName, informChange);
    }

    /**
     * 向服务器发送取消关注指定游戏的请求
     *
     * @param context
     * @param gameId     指定游戏id
     * @param pkgName    指定游戏包名
     * @param isFollowed 关注状态, 传给回调
     * @param listener   监听示例
     */
    public void checkFollowOnServer(Context context, int gameId, String pkgName, boolean isFollowed, StatusListener listener) {
        // Sends an unfollow request for one game. UnfollowCallback gets the listener, context and
        // isFollowed flag, but not the package name.
        Request request = RequestFactory.createUnfollowGameRequest("" + gameId);
        BrivoViaClientApplication.getInstance().getRequestSender().execute(request, new UnfollowCallback(this, listener, context, isFollowed));
    }

    /**
     * 取消列表中的所有关注游戏, 结果与服务器同步, 请注意应放置在线程中同步操作
     *
     * @param context
     * @param gameList 游戏列表
     */
    public void checkFollowListOnServer(Context context, ArrayList gameList, boolean isFollowed, StatusListener listener) {
        // Ids are joined with a trailing comma: games 5 and 9 give "5,9,".
        String gameIds = "";
        Iterator it = gameList.iterator();
        while (it.hasNext()) {
            InterestedGame obj = (InterestedGame) it.next();
            gameIds = gameIds + obj.gameId + ",";
        }

        if (!TextUtils.isEmpty(gameIds)) {
            Request request = RequestFactory.createUnfollowGameRequest("" + gameIds);
            BrivoViaClientApplication.getInstance().getRequestSender().execute(request, new BatchFollowCallback(this, listener, context, isFollowed));
        } else {
            // An empty list sends no request and reports code 2000000 to the listener straight
            // away.
            listener.onStatusChanged(2000000, "interested game list is empty");
        }

    }


    @Override
    public void onRequestFinished(Request request, Bundle resultData) {
        // Only type 3501 is handled; every other request type finishing here is ignored.
        switch (request.getRequestType()) {
            case 3501:
                handleServerResponse(resultData);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestError(Request request, Bundle resultData, int resultCode, int requestCode) {
        // The error path also tries handleServerResponse, which acts only if the error bundle
        // still holds a non-empty "data" string.
        switch (request.getRequestType()) {
            case 3501:
                handleServerResponse(resultData);
                break;
            default:
                break;
        }
    }

    private Context appContext = null;

    /**
     * Returns the application instance, cached on first use, so getPackageManager and the
     * notification calls never rely on a short-lived context.
     */
    private Context getContext() {
        if (appContext == null) {
            appContext = BrivoViaClientApplication.getInstance();
        }
        return appContext;
    }

    /**
     * Maps each InterestedGame to one gameId, pkgName and isFollow object; parseInterestedGames
     * reads this same shape back.
     */
    public static JSONArray toJsonArray(ArrayList gameInfoList) {
        JSONArray jsonArray = new JSONArray();
        Iterator it = gameInfoList.iterator();
        while (it.hasNext()) {
            InterestedGame ig = (InterestedGame) it.next();
            JSONObject object = toJsonObject(ig.gameId, ig.packageName, ig.isFollow);
            jsonArray.put(object);
        }
        return jsonArray;
    }

    public static JSONArray toSingleJsonArray(int gameId, String pkgName, boolean isFollow) {
        JSONArray singleArray = new JSONArray();
        singleArray.put(toJsonObject(gameId, pkgName, isFollow));
        return singleArray;
    }

    /**
     * 在添加单一关注对象时，增加一处响应状态码
     *
     * @param gameId
     * @param pkgName
     * @param isFollow
     * @param code
     */
    public static JSONArray toSingleJsonArrayWithCode(int gameId, String pkgName, boolean isFollow, int code) {
        // Same object as toJsonObject plus a "code" field; a failed put is logged and the object
        // is returned without the code.
        JSONArray singleArray = new JSONArray();
        JSONObject jsonObj = toJsonObject(gameId, pkgName, isFollow);
        try {
            jsonObj.put("code", code);
        } catch (JSONException e) {
            Logger.debug(e);
        }
        singleArray.put(jsonObj);
        return singleArray;
    }

    /**
     * org.json drops a key whose value is null, so a null pkgName leaves no "pkgName" key.
     * parseInterestedGames then reads it back as an empty string.
     */
    public static JSONObject toJsonObject(int gameId, String pkgName, boolean isFollow) {
        JSONObject object = new JSONObject();
        try {
            object.put("gameId", gameId);
            object.put("pkgName", pkgName);
            object.put("isFollow", isFollow);
        } catch (JSONException e) {
            // On a JSONException the partly filled object is still returned.
            Logger.info(e);
        }
        return object;
    }

    /**
     * Turns the FollowMessage list in a bundle into notifications. Messages without a usable
     * display time are shown at once; the rest are collected, checked against stored type-6
     * entries for this ucid and handed to PushMessageManager.
     */
    public void handleFollowMessages(Bundle bundle) {
        if (bundle != null) {
            // The class loader must be set before getParcelableArrayList, otherwise the
            // FollowMessage parcelables cannot be rebuilt from the bundle.
            bundle.setClassLoader(InterestedGame.class.getClassLoader());
            List<NetGameNotificationInfo> msgList = new ArrayList<NetGameNotificationInfo>();
            ArrayList<FollowMessage> interestedMessages = bundle.getParcelableArrayList("list");
            if (interestedMessages != null) {
                int size = interestedMessages.size();
                for (int i = 0; i < size; i++) {
                    FollowMessage fMessage = interestedMessages.get(i);
                    GameNotifyInfo gn = new GameNotifyInfo();
                    gn.validStart = fMessage.gameId;
                    gn.title = fMessage.title;
                    gn.text = fMessage.summary;
                    gn.targetLocation = fMessage.targetLocation;
                    gn.createTime2 = IoUtils.parseDateTime(fMessage.displayTime);
                    gn.ucId = BrivoViaClientApplication.getInstance().getAccountManager().getUcid();
                    gn.readState = 6;
                    // The notify id mixes the game id, read state 6 and this object's hash code.
                    gn.pushType = NotificationPushUtil.createNotifyId(gn.validStart, gn.readState, gn.hashCode());
                    gn.status = 0;
                    gn.id = fMessage.typeId;
                    if (gn.createTime2 <= 0) { // 没有有效的显示时间时直接弹出通知
                        NotificationPushUtil.showNotification(gn);
                    } else {
                        NetGameNotificationInfo gameInfo = convertToGameNotice(gn);
                        msgList.add(gameInfo);
                    }
                }
                // Nothing is reconciled or refreshed when every message was shown at once or the
                // list was empty.
                if (msgList.size() > 0) {
                    int ucId = BrivoViaClientApplication.getInstance().getAccountManager().getUcid();
                    NetGameNotificationDao dao = getGameMessageDao();
                    List localList = dao.listByUcAndType(ucId, 6);
                    PushMessageManager.getInstance().removeAndReport(msgList, localList, null);
                    PushMessageManager.getInstance().refreshNotifications(getContext(), msgList, dao, 6);
                }
            }
        }
    }

    /**
     * Copies fields one by one. readState becomes alarmType, createTime2 the alarm time and
     * validEnd the targetId; the id is turned into a string for typeId.
     */
    private NetGameNotificationInfo convertToGameNotice(GameNotifyInfo gInfo) {
        NetGameNotificationInfo gameInfo = new NetGameNotificationInfo();
        gameInfo.gameId = gInfo.validStart;
        gameInfo.title = gInfo.title;
        gameInfo.content = gInfo.text;
        gameInfo.url = gInfo.targetLocation;
        gameInfo.getGiftTime = gInfo.createTime2;
        gameInfo.ucId = gInfo.ucId;
        gameInfo.alarmType = gInfo.readState;
        gameInfo.status = gInfo.status;
        gameInfo.typeId = gInfo.id + "";
        gameInfo.targetId = gInfo.validEnd;
        return gameInfo;
    }

    /**
     * 取消所有本地关注游戏
     *
     * @param ucId 用户ID
     */
    public void cancelAllFollow(String ucId) {
        // Marks every local game not belonging to ucId as not followed, cancels its alarms and
        // posts one change event. The rows themselves are not deleted here.
        ArrayList<InterestedGame> igList = getInterestedGameDao().getInterestedGamesExcludingUser(ucId);
        Iterator<InterestedGame> it = igList.iterator();
        while (it.hasNext()) {
            InterestedGame temp = it.next();
            temp.isFollow = false;
            Logger.debug("%s game: %s cancel follow status", "Follow#", temp.gameId);

            NotificationPushUtil.cancelNotifyAlarms(BrivoViaClientApplication.getInstance(), temp.gameId, 1);
        }
        JSONArray jsonArray = toJsonArray(igList);
        BrivoViaClientApplication.getInstance().getEventCenter().post(
                EventType.FOLLOW_STATE_CHANGE,
                jsonArray,
                3);

    }

    /**
     * 移除游戏
     */
    public int deleteInterestedGamesByIds(String ucId, String[] gameIds) {
        InterestedGameDao dao = getInterestedGameDao();
        int count = dao.deleteInterestedGames(ucId, gameIds);
        return count;
    }

    /**
     * 移除游戏
     */
    public int deleteInterestedGame(String ucId, String gameId) {
        InterestedGameDao dao = getInterestedGameDao();
        int count = dao.deleteInterestedGame(ucId, gameId);
        return count;
    }

    /**
     * Calls the DAO's clearInterestedGames and returns its int result; clearAllInterested uses it
     * as its clearing step.
     */
    public int getInterestedGameCount() {
        return getInterestedGameDao().clearInterestedGames();
    }

    /**
     * Posts the list's current isFollow values as they are; the database is not touched.
     */
    public void notifyFollowStateChanged(ArrayList followList) {
        JSONArray jsonArray = toJsonArray(followList);
        BrivoViaClientApplication.getInstance().getEventCenter().post(
                EventType.FOLLOW_STATE_CHANGE,
                jsonArray,
                3);

    }

    /**
     * Builds InterestedGame objects from gameId, pkgName and isFollow entries. Missing fields
     * become 0, "" and false.
     */
    public static ArrayList parseInterestedGames(JSONArray bundlePackage) {
        ArrayList gameList = new ArrayList();
        try {
            // A JSONException stops the loop, and the games parsed before it are still returned.
            for (int i = 0; i < bundlePackage.length(); i++) {
                InterestedGame interestedGame = new InterestedGame();
                interestedGame.gameId = ((JSONObject) bundlePackage.get(i)).optInt("gameId");
                interestedGame.packageName = ((JSONObject) bundlePackage.get(i)).optString("pkgName");
                interestedGame.isFollow = ((JSONObject) bundlePackage.get(i)).optBoolean("isFollow");
                gameList.add(interestedGame);
            }
        } catch (JSONException e) {
            Logger.debug(e);
        }
        return gameList;
    }

    /**
     * Reads all local games and cancels their alarms before the DAO clear call, since those reads
     * need the rows. Then it posts the not-followed event for games outside user "0" and clears
     * the table.
     */
    public void clearAllInterested(Context context) {
        ArrayList<InterestedGame> interestedList = getAllInterestedGames();
        Iterator<InterestedGame> it = interestedList.iterator();
        while (it.hasNext()) {
            InterestedGame ig = it.next();
            NotificationPushUtil.cancelNotifyAlarms(BrivoViaClientApplication.getInstance(), ig.gameId, 1);
        }
        cancelAllFollow("0");
        getInterestedGameCount();
    }

}
