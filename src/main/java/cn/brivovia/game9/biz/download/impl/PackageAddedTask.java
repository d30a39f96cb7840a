/*
 * Reaches every application service through handler.registry.app: package manager, prefs, request
 * sender, template manager and notification manager. There are two branches. With a download
 * record it updates state, channel stats and APK cleanup, then reports the game id with its
 * installed-game JSON. Without one it takes the id and name from a JSON pref and reports only the
 * installed-game JSON. Both branches then register the game, broadcast it and cancel its
 * notification. NameNotFoundException and JSONException end the run after logging.
 */
package cn.brivovia.game9.biz.download.impl;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import cn.brivovia.game9.biz.pullup.QuickDownloadManager;
import cn.brivovia.game9.biz.stat.StatHelper;
import cn.brivovia.game9.biz.stat.StatManager;
import cn.brivovia.game9.biz.util.GameUtil;
import cn.brivovia.game9.lib.util.FileUtils;
import cn.brivovia.game9.model.data.ServiceLocator;
import cn.brivovia.game9.model.db.DownloadRecordDao;
import cn.brivovia.game9.model.pojo.DownloadRecord;
import cn.brivovia.game9.model.pojo.InstalledGameInfo;
import cn.brivovia.game9.module.ipc.BackProcMessenger;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.module.message.EventType;
import cn.brivovia.game9.module.download.DownloadManager2;
import cn.brivovia.game9.net.request.RequestFactory;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs after a package is installed. It matches the APK to a download record, updates state and
 * stats, reports the game to the server and tells the screens (PACKAGE_INSTALLED).
 */
class PackageAddedTask implements Runnable {
    final PackageChangeReceiver handler;
    final String packageName;

    PackageAddedTask(PackageChangeReceiver handler, String packageName) {
        this.handler = handler;
        this.packageName = packageName;
    }

    @Override
    public void run() {
        try {
            PackageInfo packageInfo = this.handler.registry.app.getPackageManager().getPackageInfo(this.packageName, 0);
            File apkFile = new File(packageInfo.applicationInfo.sourceDir);
            Logger.log("Pkg#packageInfo.applicationInfo.sourceDir:" + packageInfo.applicationInfo.sourceDir, new Object[0]);

            // If the APK path does not exist, nothing below runs: no report, no template update,
            // no event.
            if (apkFile.exists()) {
                DownloadRecordDao recordDao = (DownloadRecordDao) ServiceLocator.get(DownloadRecordDao.class);
                // Matched by package name, version code and file length, so a build with the same
                // version but a different size finds no record.
                DownloadRecord record = recordDao.queryRecord(packageInfo.packageName, packageInfo.versionCode, apkFile.length());
                // Starts without game id or name; they are filled from the record or the pref
                // below.
                InstalledGameInfo gameInfo = new InstalledGameInfo(packageInfo, true);

                // Carries the decoded channel id into the install stat. It stays empty unless
                // isDefaultCh is 1 and chId is non-empty.
                String str = "";
                if (record != null) {
                    Logger.log("Pkg#hasrecord", new Object[0]);
                    recordDao.updateGameState(record.gameId, record.pkgName, -1L, -1L, 3);
                    // 判断是不是手机默认入口---用于统计
                    if (record.isDefaultCh == 1) {
                        if (!TextUtils.isEmpty(record.chId)) {
                            str = GameUtil.decodeText(record.chId);
                            // Passes the raw chId and oldGameId, not the decoded text or gameId.
                            GameUtil.submitBackgroundTask(record.oldGameId, record.chId, GameUtil.getFirstInstallTime(packageInfo), GameUtil.isUpdated(packageInfo));
                        } else {
                            str = "";
                        }
                    } else {
                        // 非手机默认入口上报stat
                        StatHelper.sendJsonStat((JSONObject) null, "not_save_ch", "ACTION_PACKAGE_ADDED", record.gameId + "", "isDefaultCh=false,gameType=" + record.gameType + ",chId=" + GameUtil.decodeText(record.chId));
                    }

                    gameInfo.gameId = record.gameId;
                    gameInfo.gameName = record.appName;
                    GameUtil.onPackageInstalled(record, gameInfo);
                    // 判断是不是自动删除
                    if (this.handler.registry.app.getPrefs().getBoolean("auto_delete_pkg", true)) {
                        DownloadManager2.handleInstalledRecord(record, false);
                        String toastStr = "已删除" + record.appName + "安装包，节省" + FileUtils.formatSize(record.fileLength) + "空间，可在设置中关闭自动删除。";
                        this.handler.registry.app.showAnimationsToast(toastStr, null, 0, 0);
                    } else {
                        DownloadManager2.handleInstalledRecord(record, true);
                    }
                    // Quick download is checked before pull-up, so an id in both gets only the
                    // first tag and is removed only from the quick set. Example: gameId 123, no
                    // source set, empty channel gives installsuccess`123`a`.
                    if (QuickDownloadManager.isGameIdForQuickDownload(record.gameId)) {
                        // 拉起下载
                        StatManager.getInstance().addStat("installsuccess" + "`" + record.gameId + "`gsxz`" + str);
                        QuickDownloadManager.removeSharedGameId(record.gameId);
                    } else if (QuickDownloadManager.isGameIdForPullUpDownload(record.gameId)) {
                        StatManager.getInstance().addStat("installsuccess" + "`" + record.gameId + "`xqy_ymlq`" + str);
                        QuickDownloadManager.removePullUpGameId(record.gameId);
                    } else {
                        StatManager.getInstance().addStat("installsuccess" + "`" + record.gameId + "`a`" + str);
                    }

                    JSONArray gameArray = new JSONArray();
                    gameArray.put(gameInfo.gameId);
                    JSONArray gameRuningInstalledArray = new JSONArray();
                    gameRuningInstalledArray.put(GameUtil.buildInstalledGameJson(gameInfo));
                    // Both arrays hold one entry and are sent as JSON strings; the app is passed
                    // along with the request.
                    this.handler.registry.app.getRequestSender().execute(RequestFactory.createGameSourceRequest(gameArray.toString(), gameRuningInstalledArray.toString()), this.handler.registry.app);
                } else {
                    // 没有下载记录时，从偏好设置中读取游戏信息
                    JSONObject prefsJson = new JSONObject(this.handler.registry.app.getPrefs().getString("pref_game_id_info", "{}"));
                    if (((JSONObject) prefsJson).has(this.packageName)) {
                        JSONObject gameJson = ((JSONObject) prefsJson).getJSONObject(this.packageName);
                        if (((JSONObject) gameJson).has("game_id")) {
                            // getInt throws JSONException on a non-numeric value, which skips the
                            // registration, event and cancel steps below.
                            gameInfo.gameId = ((JSONObject) gameJson).getInt("game_id");
                        }
                        if (((JSONObject) gameJson).has("game_name")) {
                            gameInfo.gameName = ((JSONObject) gameJson).getString("game_name");
                        }
                    }
                    JSONArray installedArray = new JSONArray();
                    installedArray.put(GameUtil.buildInstalledGameJson(gameInfo));
                    // No game id array is sent, since there is no record to trust.
                    this.handler.registry.app.getRequestSender().execute(RequestFactory.createGameSourceRequest(null, installedArray.toString()), this.handler.registry.app);
                }
                this.handler.registry.app.getTemplateManager().addInstalledGame(gameInfo.packageName, gameInfo);
                Bundle installed = new Bundle();
                installed.putParcelable("installed_game_info", gameInfo);
                BackProcMessenger.sendMessage(EventType.PACKAGE_INSTALLED.ordinal(), installed);
                // The notification id is the hashCode of the joined game id and package name, the
                // same key PackageRemovedTask cancels.
                this.handler.registry.app.getNotificationManager().cancel(GameUtil.joinIdAndText(gameInfo.gameId, gameInfo.packageName).hashCode());
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Thrown when the package is already gone by the time this task runs.
            Logger.log(e);
        } catch (JSONException e) {
            Logger.logError(e);
        }
    }
}
