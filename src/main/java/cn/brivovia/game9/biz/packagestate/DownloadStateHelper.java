/*
 * Turns download and install records into string package-state codes and pushes those codes to the
 * web view through BackProcMessenger. getPackageState reads a record's JSON from DownloadRecordDao
 * and passes its fields to resolvePackageState. resolvePackageState maps the numeric state to a
 * code and falls back to resolveUpdateState, which compares the record against the installed game.
 * On the notification side, dispatchDownloadEvent sends a typed event to the background process
 * and then a web state code. That web code, and those from the other notify methods, all end in
 * sendStateToWeb, which adds the network type and sends a WEBVIEW_PKG_STATES_CHANGE bundle. Most
 * notify paths reset the passed record's errorState to 100 unless the record is in an error or
 * stop state, so they mutate the caller's object.
 */
package cn.brivovia.game9.biz.packagestate;

import android.os.Bundle;
import android.text.TextUtils;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.lib.net.NetworkMonitor;
import cn.brivovia.game9.model.db.ServiceLocator;
import cn.brivovia.game9.model.db.DownloadRecordDao;
import cn.brivovia.game9.model.pojo.DownloadRecord;
import cn.brivovia.game9.model.pojo.InstalledGameInfo;
import cn.brivovia.game9.module.message.EventType;
import cn.brivovia.game9.module.ipc.BackProcMessenger;
import cn.brivovia.game9.module.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载状态帮助类
 */
public class DownloadStateHelper {

    public static String getPackageState(BrivoViaClientApplication app, int gameId, String pkgName, int versionCode) {
        int errorState;
        String packageState;

        // 1. 获取下载状态
        DownloadRecordDao downloadDao = (DownloadRecordDao) ServiceLocator.get(DownloadRecordDao.class);
        // A null result leaves the defaults below in place.
        JSONObject recordObj = downloadDao.queryRecordJson(gameId, pkgName);

        // -1 matches no case in resolvePackageState, so a missing record goes to its default
        // branch and is resolved against the installed game.
        int downloadState = -1;
        int downloadVerCode = 0;
        errorState = 0;
        if (recordObj != null) {
            try {
                if (recordObj.has("downloadState")) {
                    downloadState = recordObj.getInt("downloadState");
                }

                if (recordObj.has("versionCode")) {
                    downloadVerCode = recordObj.getInt("versionCode");
                }

                if (recordObj.has("errorState")) {
                    errorState = recordObj.getInt("errorState");
                }
            } catch (JSONException e) {
                // Fields read before a JSON failure keep their values; fields after it keep their
                // defaults.
                Logger.error("%s#getPackageStateImpl2 JSONException:%s", "Download", e);
            }
        }

        packageState = resolvePackageState(app, // app
                gameId, pkgName, versionCode, downloadState, downloadVerCode, errorState);

        return packageState;
    }

    public static String resolvePackageState(BrivoViaClientApplication app, int gameId, String pkgName, int versionCode,
                                             int downloadState, int downloadVerCode, int errorState) {
        String result = "0";

        DownloadRecordDao downloadDao = (DownloadRecordDao) ServiceLocator.get(DownloadRecordDao.class);

        int resolvedState = downloadState;
        // 下载完成时查询安装状态
        if (downloadState == 3) {
            int installState = downloadDao.getInstallState(gameId, pkgName);
            if (installState == -1 || installState == 3) {
                // 无安装状态或已完成时沿用下载状态
            } else {
                resolvedState = installState;
            }
        }

        // 处理下载状态
        switch (resolvedState) {
            case 8: //待下载
                result = "101";
                break;
            case 7: //等待下载
                result = "102";
                break;
            case 2: //暂停下载
                result = "103";
                break;
            case 1: //正在下载
                result = "104";
                break;
            case 4: //下载出错
                // 400 maps to "206" and 401 maps to "207"; every other error code, including 301
                // and 302, gives "106".
                if (errorState == 400) {
                    result = "206";
                } else if (errorState == 401) {
                    result = "207";
                } else if (errorState == 301) {
                    result = "106";
                } else if (errorState == 302) {
                    result = "106";
                } else {
                    result = "106";
                }
                break;
            case 0: //准备下载
                result = "100";
                break;
            case 9: //停止
                result = "108";
                break;
            case 3: //下载完成
                result = "107";
                break;
            case 5:
                result = "200";
                break;
            case 6:
                result = "205";
                break;
            default:
                // The caller's versionCode is passed into resolveUpdateState's downloadVerCode
                // parameter, and the record's version into its verCode parameter.
                String updateState = resolveUpdateState(pkgName, gameId, versionCode, downloadVerCode, downloadState);
                // A non-empty update state is returned at once, skipping the debug log below;
                // otherwise the result is "0".
                if (!TextUtils.isEmpty(updateState)) {
                    return updateState;
                }
                result = "0";
                break;
        }

        Logger.debug("%s PkgName:%s, result:%s", "Download", pkgName, result);

        return result;
    }

    /**
     * 根据已安装的版本计算游戏包状态
     *
     * @param pkgName         游戏包名
     * @param gameId          下载的游戏id
     * @param downloadVerCode 目标版本号
     * @param verCode         下载记录中的版本号 version_code
     * @param downloadState   下载状态 download_state
     * @return 游戏包状态，未安装时为 null
     */
    public static String resolveUpdateState(String pkgName, int gameId, int downloadVerCode, int verCode,
                                            int downloadState) {

        String result = null;
        InstalledGameInfo game = BrivoViaClientApplication.getInstance().getDownloadManager().getInstalledGame(pkgName);

        // The result stays null unless the package is installed and its gameId matches.
        if (game != null && game.gameId == gameId) {
            // "302" requires a finished download whose version is newer than the installed one;
            // otherwise the game counts as installed, "300".
            if (downloadState == 3 && verCode > game.versionCode) {
                result = "302";
            } else {
                result = "300"; // 已安装
            }

            // This check overrides both earlier results. Example: installed version 5 and
            // downloadVerCode 6 gives "301"; with downloadVerCode 5 the result stays "300" or
            // "302".
            if (downloadVerCode > game.versionCode) {
                result = "301"; // 更新
            }
        }
        return result;
    }

    //========================================================通知========================================================


    /**
     * 通知下载状态
     */
    public static void notifyDownloadState(DownloadRecord item, String state) {
        // Uses the record's own byte counts for the progress fields.
        dispatchDownloadEvent(item, state, item.downloadedBytes, item.fileLength);
    }

    /**
     * dispatch( send ) msg to DOWNLOAD_EVENT
     */
    public static void dispatchDownloadEvent(DownloadRecord downloadRecord, String state, long downloadedBytes,
                                             long totalFileBytes) {
        // A null record sends nothing.
        if (downloadRecord == null) {
            return;
        }
        // 正常情况
        if (downloadRecord.downloadState != 4 &&
                downloadRecord.downloadState != 9) {
            downloadRecord.errorState = 100;
        }

        int newState = downloadRecord.downloadState;
        // The switch reads the record's downloadState. State 5 and any unlisted value send
        // nothing, and state 6 sends only a web code, with no typed event.
        switch (newState) {
            case 0:
                BackProcMessenger.send(EventType.DOWNLOAD_EVENT_PREPARE.ordinal(), downloadRecord);
                // Prepare, pause and stop payloads carry the byte counts with a speed of 0.
                try {
                    JSONObject data = new JSONObject();
                    data.put("downloadedBytes", downloadedBytes);
                    data.put("fileSize", totalFileBytes);
                    data.put("downloadSpeed", 0);
                    sendStateToWeb(downloadRecord, "100", data);
                } catch (JSONException e) {
                }
                break;
            case 7:
                BackProcMessenger.send(EventType.DOWNLOAD_EVENT_QUEUE.ordinal(), downloadRecord);
                notifyStateWithoutData(downloadRecord, "102");
                break;
            case 8:
                BackProcMessenger.send(EventType.DOWNLOAD_EVENT_PENDING.ordinal(), downloadRecord);
                notifyStateWithoutData(downloadRecord, "101");
                break;
            case 1:
                BackProcMessenger.send(EventType.DOWNLOAD_EVENT_DOWNLOADING.ordinal(), downloadRecord);
                notifyStateWithoutData(downloadRecord, "104");
                break;
            case 2:
                BackProcMessenger.send(EventType.DOWNLOAD_EVENT_PAUSE.ordinal(), downloadRecord);
                try {
                    JSONObject data = new JSONObject();
                    data.put("downloadedBytes", downloadedBytes);
                    data.put("fileSize", totalFileBytes);
                    data.put("downloadSpeed", 0);
                    sendStateToWeb(downloadRecord, "103", data);
                } catch (JSONException e) {
                    Logger.warn(e);
                }
                break;
            case 9:
                BackProcMessenger.send(EventType.DOWNLOAD_EVENT_STOP.ordinal(), downloadRecord);
                try {
                    JSONObject data = new JSONObject();
                    data.put("downloadedBytes", downloadedBytes);
                    data.put("fileSize", totalFileBytes);
                    data.put("downloadSpeed", 0);
                    sendStateToWeb(downloadRecord, "108", data);
                } catch (JSONException e) {
                    Logger.warn(e);
                }
                break;
            case 3:
                // Sends "302" if the package is installed with a known gameId, otherwise "107",
                // before the completion event goes out.
                notifyInstallResult(downloadRecord, 1);
                BackProcMessenger.send(EventType.DOWNLOAD_EVENT_COMPLETE.ordinal(), downloadRecord);
                break;
            case 4:
                BackProcMessenger.send(EventType.DOWNLOAD_EVENT_ERROR.ordinal(), downloadRecord);
                try {
                    JSONObject data = new JSONObject();
                    data.put("msg", getErrorMessage(downloadRecord.errorState));
                    data.put("downloadedBytes", downloadedBytes);
                    data.put("fileSize", totalFileBytes);
                    data.put("downloadSpeed", 0);
                    // Error 400 also clears the installing or extracting state and reports "206".
                    // Every other error, including 401, reports "106" here.
                    if (downloadRecord.errorState == 400) {
                        BackProcMessenger.send(EventType.PACKAGE_CLEAR_INSTALLING_OR_EXTRACTING_STATE.ordinal(),
                                downloadRecord);
                        sendStateToWeb(downloadRecord, "206", data);
                    } else {
                        sendStateToWeb(downloadRecord, "106", data);
                    }
                } catch (JSONException e) {
                    Logger.warn(e);
                }
                break;
            case 6:
                notifyStateWithoutData(downloadRecord, "205");
                break;
        }

    }

    /**
     * 错误信息
     */
    public static String getErrorMessage(int errorState) {
        // Codes not listed, such as 100, yield an empty message.
        String errorMsg = "";
        switch (errorState) {
            case 400:
                errorMsg = "解压失败";
                break;
            case 200:
                errorMsg = "WIFI中断";
                break;
            case 201:
                errorMsg = "错误的返回值";
                break;
            case 301:
                errorMsg = "重试失败";
                break;
            case 302:
                errorMsg = "重试失败(网络中断)";
                break;
            case 401:
                errorMsg = "安装失败";
                break;
            case 501:
                errorMsg = "内存卡没有空间";
                break;
        }

        return errorMsg;
    }

    //========================================================具体实现========================================================

    public static void notifyProgress(DownloadRecord downloadRecord, long downloadedBytes, long totalFileBytes,
                                      int downloadSpeed) {
        // 正常情况
        if (downloadRecord.downloadState != 4 && downloadRecord.downloadState != 9) {
            // The reset rule is the same as in dispatchDownloadEvent.
            downloadRecord.errorState = 100;
        }

        try {
            JSONObject data = new JSONObject();
            data.put("downloadedBytes", downloadedBytes);
            data.put("fileSize", totalFileBytes);
            data.put("downloadSpeed", downloadSpeed);
            // Progress is always reported as "104", whatever the record's state.
            sendStateToWeb(downloadRecord, "104", data);
        } catch (JSONException e) {
            Logger.warn(e);
        }
    }

    public static void notifyRetrying(DownloadRecord downloadRecord, int retryCount, int retryInterval) {

        try {
            JSONObject data = new JSONObject();
            data.put("retryCount", retryCount);
            data.put("retryInterval", retryInterval);
            // Retries use their own code, "105", with the attempt count and interval as data.
            sendStateToWeb(downloadRecord, "105", data);
        } catch (JSONException e) {
            Logger.warn(e);
        }
    }

    public static void notifyInstallResult(DownloadRecord downloadRecord, int
            installResult) {
        // 非出错状态时重置错误码
        if (downloadRecord.downloadState != 4) {
            downloadRecord.errorState = 100;
        }

        BrivoViaClientApplication app = BrivoViaClientApplication.getInstance();
        InstalledGameInfo game = app.getDownloadManager().getInstalledGame(downloadRecord.pkgName);
        // A gameId of -1 is handled like a package that is not installed.
        if (game != null && game.gameId != -1) {
            // installResult 2 gives "300" when the installed version is at least the record's and
            // "301" when it is older. installResult 1 gives "302". Without an installed game, 2
            // gives "0" and 1 gives "107". Other values send nothing.
            if (installResult == 2) {
                if (game.versionCode >= downloadRecord.versionCode) {
                    notifyStateWithoutData(downloadRecord, "300");
                } else {
                    notifyStateWithoutData(downloadRecord, "301");
                }
            } else if (installResult == 1) {
                notifyStateWithoutData(downloadRecord, "302");
            }
        } else {
            if (installResult == 2) {
                notifyStateWithoutData(downloadRecord, "0");
            } else if (installResult == 1) {
                notifyStateWithoutData(downloadRecord, "107");
            }
        }
    }

    public static void notifyStateWithoutData(DownloadRecord downloadRecord, String state) {
        // An empty object is passed because sendStateToWeb writes the network type into data and
        // needs a non-null object.
        JSONObject data = new JSONObject();
        sendStateToWeb(

                downloadRecord, // downloadRecord
                state, // state
                data);
    }

    public static void sendStateToWeb(DownloadRecord downloadRecord, String state, JSONObject data) {
        // 非出错、非停止状态时重置错误码
        if (downloadRecord.downloadState != 4 && downloadRecord.downloadState != 9) {
            downloadRecord.errorState = 100;
        }

        // Every state message carries the current network type.
        String networkType = NetworkMonitor.getNetworkType().getValue();
        Logger.debug("%s callbackJSWithDownloadState gameId:%d, pkgName:%s, state:%s, network:%s, data:%s",
                "Download", downloadRecord.gameId, downloadRecord.pkgName, state, networkType, data == null ? "null" : data
                .toString());

        try {
            final Bundle bundle = new Bundle();
            bundle.putInt("gameId", downloadRecord.gameId);
            bundle.putString("pkgName", downloadRecord.pkgName);
            bundle.putString("state", state);
            // Writes into the caller's JSON object before it is serialized into the bundle.
            data.put("network", networkType);
            bundle.putString("data", data.toString());

            // The bundle carries gameId, pkgName, the state code and the data as a JSON string.
            BackProcMessenger.send(EventType.WEBVIEW_PKG_STATES_CHANGE.ordinal(), bundle);
        } catch (JSONException e) {
            Logger.error("Download#callbackJSWithDownloadState get JSONException:" + e);
        }
    }
}
