/*
 * Turns calls from a page in the app's WebView into native work: launching, downloading,
 * installing and pausing games, and answering queries for config, environment, files, clipboard,
 * session values, gifts, follows, sharing and login. Every handler is static and takes the calling
 * WebView plus a JSON argument. Each one does one of three things: it returns a string at once, it
 * posts an event to the application's event center with the WebView attached, or it hands the work
 * to a ThreadPools task that answers later. Later answers go through callbackJS. It wraps result,
 * msg and data with genCallbackJson and sends them to the page under the caller's callbackId; with
 * no callbackId, nothing is sent. Gift actions are handed to BridgeDispatcher. The handle*Result
 * methods then take the reply being built, the original request and the server reply, check for a
 * "200" code prefix, store gift records and return the callback envelope.
 */
package cn.brivovia.game9.api.bridge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.WebView;

import cn.brivovia.game9.R;
import cn.brivovia.game9.activity.MainActivity;
import cn.brivovia.game9.activity.SubActivity;
import cn.brivovia.game9.activity.UserGuideActivity;
import cn.brivovia.game9.api.bridge.gift.BridgeDispatcher;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.account.AccountComponent;
import cn.brivovia.game9.biz.account.login2.LoginRequest;
import cn.brivovia.game9.biz.base.browser.BrowserTab;
import cn.brivovia.game9.biz.base.browser.FileUrlResolver;
import cn.brivovia.game9.biz.base.ui.ClientUpgradeChecker;
import cn.brivovia.game9.biz.comment.CommentParameter;
import cn.brivovia.game9.biz.download.impl.InstallRecordManager;
import cn.brivovia.game9.biz.download.impl.InterestedGameManager;
import cn.brivovia.game9.biz.download.impl.PushMessageManager;
import cn.brivovia.game9.biz.packagestate.DownloadStateHelper;
import cn.brivovia.game9.biz.download.item.GameEntry;
import cn.brivovia.game9.biz.gift.GiftParser;
import cn.brivovia.game9.biz.home.ActivityLauncher;
import cn.brivovia.game9.biz.home.BaseFragment;
import cn.brivovia.game9.biz.download.UrlDirectManager;
import cn.brivovia.game9.biz.pullup.QuickDownloadManager;
import cn.brivovia.game9.biz.share2.ShareParameter;
import cn.brivovia.game9.biz.share2.ShareUtils;
import cn.brivovia.game9.biz.splash.SplashManager;
import cn.brivovia.game9.biz.stat.StatHelper;
import cn.brivovia.game9.biz.stat.StatInfo;
import cn.brivovia.game9.biz.stat.StatManager;
import cn.brivovia.game9.biz.util.CommentUtil;
import cn.brivovia.game9.biz.util.GameUtil;
import cn.brivovia.game9.biz.util.InfoProvider;
import cn.brivovia.game9.biz.util.KeyValue;
import cn.brivovia.game9.biz.util.NavigationUtil;
import cn.brivovia.game9.biz.util.PackageUtil;
import cn.brivovia.game9.config.PrefKeys;
import cn.brivovia.game9.lib.datadroid.requestmanager.Request;
import cn.brivovia.game9.lib.net.NetworkMonitor;
import cn.brivovia.game9.lib.thread.ThreadPools;
import cn.brivovia.game9.lib.util.FileUtils;
import cn.brivovia.game9.lib.util.IoUtils;
import cn.brivovia.game9.lib.util.RequestBuilder;
import cn.brivovia.game9.lib.util.RequestType;
import cn.brivovia.game9.model.db.ServiceLocator;
import cn.brivovia.game9.model.db.DownloadRecordDao;
import cn.brivovia.game9.model.db.MyGiftDao;
import cn.brivovia.game9.model.parcel.game.base.Game;
import cn.brivovia.game9.model.parcel.usercenter.UserCenterInfo;
import cn.brivovia.game9.model.parcel.usercenter.UserMemberInfo;
import cn.brivovia.game9.model.pojo.BookGiftInfo;
import cn.brivovia.game9.model.pojo.DownloadRecord;
import cn.brivovia.game9.model.pojo.MyGiftInfo;
import cn.brivovia.game9.model.pojo.StatItem;
import cn.brivovia.game9.module.cache.BufferPool;
import cn.brivovia.game9.module.flex.FlexConfig;
import cn.brivovia.game9.module.download.DownloadManager2;
import cn.brivovia.game9.module.message.EventType;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.net.dns.ApiHost;
import cn.brivovia.game9.net.request.RequestFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrivoViaClientJSBridge {
    private static final Map callbackCache;
    static final Pattern singleQuotePattern = Pattern.compile("'", Pattern.MULTILINE);

    static {
        callbackCache = new HashMap();
    }

    /**
     * Tries to launch the installed package named in the request. The "btn_open" stat is sent only
     * when launchApp reports success, so failed launches are not counted. Any exception, including
     * a missing package name, is logged and swallowed.
     */
    public static void startupApp(WebView webView, JSONObject jsonObject) {
        try {
            if (NavigationUtil.launchApp(BrivoViaClientApplication.getInstance(), Game.getPkgName(jsonObject))) {
                StatHelper.sendJsonStat(jsonObject, "btn_open", null, null, null);
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * Builds a GameEntry from the request and starts its download with the WebView passed along. A
     * null or empty entry is silently ignored, and parsing errors are logged rather than thrown
     * back to the page.
     */
    public static void startDownloadApp(WebView webView, JSONObject jsonObject) {
        try {
            GameEntry gameEntry = GameEntry.fromJson(jsonObject);
            if (gameEntry != null && !gameEntry.isEmpty()) {
                DownloadManager2.startDownload(webView, gameEntry, true, null, null);
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * Looks up the download record by game id and package name and passes it to the IPC messenger.
     * Nothing is sent, and no "btn_install" stat is recorded, when no record exists for that pair.
     * Unlike its neighbours, this method has no try block.
     */
    public static void installApp(WebView webView, JSONObject jsonObject) {
        BrivoViaClientApplication application = BrivoViaClientApplication.getInstance();
        DownloadRecord record = ((DownloadRecordDao) ServiceLocator.get(DownloadRecordDao.class)).queryRecord(Game.getGameId(jsonObject), Game.getPkgName(jsonObject));
        if (record != null) {
            application.getIpcMessenger().sendMessage(20007, record);
            StatHelper.sendJsonStat(jsonObject, "btn_install", null, null, null);
        }
    }

    /**
     * Returns nothing to the page. The query runs inside the pool task built from the request and
     * the WebView, and that task is also responsible for any reply, the same as in getPackageState
     * below.
     */
    public static void getCurDownloadingTasksAsync(WebView webView, JSONObject jSONObject) {
        ThreadPools.runOnPool(new CallbackTask(jSONObject, webView));
    }

    public static void getPackageState(WebView webView, JSONObject jSONObject) {
        ThreadPools.runOnPool(new GameInfoCallbackTask(jSONObject, webView));
    }

    /**
     * Builds the state object for one game, keyed by gameId, with a nested data object. Only play
     * type 1 gets a package state, the network type, byte counts and the package name. Any
     * exception is logged and the object built so far is returned, so callers may receive it
     * without a state field.
     */
    static JSONObject buildGameInfo(JSONObject jSONObject) {
        JSONObject jSONObject2 = new JSONObject();
        JSONObject jSONObject3 = new JSONObject();
        try {
            int gameId = Game.getGameId(jSONObject);
            jSONObject2.put("gameId", gameId);
            int playType = Game.getGameType(jSONObject);
            String str;
            if (playType == 1) {
                BrivoViaClientApplication application = BrivoViaClientApplication.getInstance();
                String pkgName = Game.getPkgName(jSONObject);
                int versionCode = Game.getVersionCode(jSONObject);
                String network = NetworkMonitor.getNetworkType().getValue();
                // The state is computed from the installed package and the stored download record
                // for this id, package and version code. That makes it a database read on every
                // call.
                str = DownloadStateHelper.getPackageState(application, gameId, pkgName, versionCode);
                long j = 0;
                long j2 = 0;
                DownloadRecordDao dao = (DownloadRecordDao) ServiceLocator.get(DownloadRecordDao.class);
                DownloadRecord record = dao.queryRecord(gameId, pkgName);
                // The sizes add the main record and its data-package record. For example, 30 of
                // 100 bytes for the main file plus 20 of 50 for the data package gives
                // downloadedBytes 50 and fileSize 150. Without a main record both stay 0, even if
                // a data-package record exists.
                if (record != null) {
                    j2 = record.downloadedBytes;
                    j = record.fileLength;
                    DownloadRecord altRecord = dao.queryDataPackageRecord(gameId, pkgName);
                    if (altRecord != null) {
                        j2 += altRecord.downloadedBytes;
                        j += altRecord.fileLength;
                    }
                }
                jSONObject3.put("network", network);
                jSONObject3.put("downloadedBytes", j2);
                jSONObject3.put("fileSize", j);
                jSONObject2.put("data", jSONObject3);
                jSONObject2.put("pkgName", pkgName);
                jSONObject2.put("state", str);
            } else if (playType == 2) {
                jSONObject2.put("state", "400");
            } else {
                jSONObject2.put("state", "1");
            }
            // isFollow and gameIcon are added for every play type. The final put stores the same
            // data object again, which covers types other than 1 whose data was never attached.
            jSONObject3.put("isFollow", InterestedGameManager.getInstance().isFollowed(gameId));
            jSONObject3.put("gameIcon", getCachedImagePath(Game.getGameIcon(jSONObject)));
            jSONObject2.put("data", jSONObject3);
        } catch (Exception e) {
            Logger.logError(e);
        }
        return jSONObject2;
    }

    /**
     * Batch form of buildGameInfo. It returns null for a null or empty array, and otherwise
     * returns an array of the same length and order as the input.
     */
    static JSONObject[] buildGameInfoArray(JSONArray jSONArray) {
        JSONObject[] jSONObjectArr = null;
        if (!(jSONArray == null || jSONArray.length() == 0)) {
            JSONObject[] jSONObjectArr2 = new JSONObject[jSONArray.length()];
            int[] iArr = new int[jSONArray.length()];
            // All game ids are collected first, so the download records and follow states come
            // back in one query each instead of one query per game.
            for (int i = 0; i < jSONArray.length(); i++) {
                iArr[i] = Game.getGameId(IoUtils.getJSONObject(jSONArray, i));
            }
            Map recordsByGameIds = ((DownloadRecordDao) ServiceLocator.get(DownloadRecordDao.class)).getRecordsByGameIds(iArr);
            HashMap followStateMap = InterestedGameManager.getInstance().getFollowStateMap(iArr);
            for (int i2 = 0; i2 < jSONArray.length(); i2++) {
                JSONObject jSONObject = new JSONObject();
                JSONObject jSONObject2 = new JSONObject();
                try {
                    JSONObject obj = IoUtils.getJSONObject(jSONArray, i2);
                    int i3 = iArr[i2];
                    jSONObject.put("gameId", i3);
                    int playType = Game.getGameType(obj);
                    String str;
                    if (playType == 1) {
                        String resolvePackageState;
                        BrivoViaClientApplication application = BrivoViaClientApplication.getInstance();
                        String pkgName = Game.getPkgName(obj);
                        int versionCode = Game.getVersionCode(obj);
                        String network = NetworkMonitor.getNetworkType().getValue();
                        long j = 0;
                        long j2 = 0;
                        // Records are looked up by boxed game id. Only the main record is used
                        // here, so data-package bytes are not added in, unlike in buildGameInfo.
                        DownloadRecord downloadRecord = (DownloadRecord) recordsByGameIds.get((Object) Integer.valueOf(i3));
                        if (downloadRecord != null) {
                            j2 = downloadRecord.downloadedBytes;
                            j = downloadRecord.fileLength;
                            resolvePackageState = DownloadStateHelper.resolvePackageState(application, i3, pkgName, versionCode, downloadRecord.downloadState, downloadRecord.versionCode, downloadRecord.errorState);
                        } else {
                            // With no stored record, the state is resolved as if the download
                            // state were -1 and the stored version and error were 0. The byte
                            // counts then stay 0.
                            resolvePackageState = DownloadStateHelper.resolvePackageState(application, i3, pkgName, versionCode, -1, 0, 0);
                        }
                        str = resolvePackageState;
                        jSONObject2.put("network", network);
                        jSONObject2.put("downloadedBytes", j2);
                        jSONObject2.put("fileSize", j);
                        jSONObject.put("data", jSONObject2);
                        jSONObject.put("pkgName", pkgName);
                        jSONObject.put("state", str);
                    } else if (playType == 2) {
                        jSONObject.put("state", "400");
                    } else {
                        jSONObject.put("state", "1");
                    }
                    // A game counts as followed when its id has any non-null entry in the follow
                    // map. The value itself is never inspected.
                    if (followStateMap.get(Integer.valueOf(i3)) != null) {
                        jSONObject2.put("isFollow", true);
                    } else {
                        jSONObject2.put("isFollow", false);
                    }
                    jSONObject2.put("gameIcon", getCachedImagePath(Game.getGameIcon(obj)));
                    jSONObject.put("data", jSONObject2);
                } catch (Exception e) {
                    Logger.warn(e);
                }
                jSONObjectArr2[i2] = jSONObject;
                Logger.logDebug(jSONObject.toString(), new Object[0]);
            }
            jSONObjectArr = jSONObjectArr2;
        }
        return jSONObjectArr;
    }

    /**
     * Maps an image URL to the locally cached copy and returns "" when there is none. The scheme
     * must be exactly http, ignoring case, so https and file URLs always give "". The last path
     * segment must end in png, jpg, jpeg or gif, checked in lower case.
     */
    private static String getCachedImagePath(String str) {
        String str2 = "";
        Uri parse = Uri.parse(str);
        if (parse != null) {
            String scheme = parse.getScheme();
            String lastPathSegment = parse.getLastPathSegment();
            if (!(TextUtils.isEmpty(scheme) || TextUtils.isEmpty(lastPathSegment))) {
                String toLowerCase = lastPathSegment.toLowerCase(Locale.getDefault());
                if ("http".equalsIgnoreCase(scheme) && lastPathSegment != null && (toLowerCase.endsWith("png") || toLowerCase.endsWith("jpg") || toLowerCase.endsWith("jpeg") || toLowerCase.endsWith("gif"))) {
                    str = new StringBuilder(String.valueOf(GameUtil.getWebImageDir(BrivoViaClientApplication.getInstance()).getAbsolutePath())).append("/").append(lastPathSegment).toString();
                    str2 = BrivoViaClientApplication.getInstance().getStatsCollector().getCachedPath(str);
                }
            }
        }
        return str2;
    }

    public static void stopDownloadApp(WebView webView, JSONObject jsonObject) {
        DownloadManager2.pauseDownload(Game.getGameId(jsonObject), Game.getPkgName(jsonObject), true);
    }

    public static void resumeDownloadApp(WebView webView, JSONObject jsonObject) {
        doResumeDownload(webView, jsonObject);
    }

    /**
     * A null request shows a failure toast instead of resuming. The callback below needs a
     * non-null request, so any reply it sends always carries result true.
     */
    private static void doResumeDownload(WebView webView, JSONObject jSONObject) {
        boolean z = true;
        if (jSONObject != null) {
            DownloadManager2.resumeDownload(Game.getGameId(jSONObject), Game.getPkgName(jSONObject));
        } else {
            BrivoViaClientApplication.getInstance().showAnimationsToast("\u542f\u52a8\u4e0b\u8f7d\u4efb\u52a1\u5931\u8d25.", null, 0, 0);
            z = false;
        }
        // The reply is sent only when the page supplied a callbackId. The WebView must then be a
        // BrowserTab or the cast fails.
        if (jSONObject != null && jSONObject.has("callbackId")) {
            try {
                callbackJS((BrowserTab) webView, jSONObject.getString("callbackId"), z, "", null);
            } catch (JSONException e) {
                Logger.logError(e);
            }
        }
    }

    /**
     * The boolean "flag" is forwarded as an event aimed at this WebView. If "flag" is missing or
     * not a boolean, only a log entry is written and no event is posted.
     */
    public static void setEnableTouchScrollForWebView(WebView webView, JSONObject jSONObject) {
        try {
            BrivoViaClientApplication.getInstance().getEventCenter().post(EventType.WEBVIEW_EVENT_SET_ENABLE_TOUCH_SCROLL_FOR_WEBVIEW, Boolean.valueOf(jSONObject.getBoolean("flag")), 3, webView);
        } catch (JSONException e) {
            Logger.logError(e);
        }
    }

    @Deprecated
    public static void showMessage(WebView webView, JSONObject jsonObject) {
        try {
            BrivoViaClientApplication.getInstance().showAnimationsToast(jsonObject.getString("msg"), null, 0, 0);
        } catch (JSONException e) {
            Logger.logError(e);
        }
    }

    /**
     * Opens the search page from the HTML root in a sub-activity with request code 1014. The
     * keyword is always empty, and the request JSON is not read.
     */
    public static void showSearchDialog(WebView webview) {
        String htmlRootUrl = NavigationUtil.getHtmlRootUrl(webview.getContext());
        ActivityLauncher.launchSubActivityWithExtra(BrivoViaClientApplication.getInstance(), 1014, "url", (htmlRootUrl + "/search.html") + "?keyword=");
    }

    /**
     * When the page sits in a SubActivity, the report is handled there directly. Otherwise an
     * event is posted, without the WebView attached, for whichever screen listens for it.
     */
    public static void showReportDialog(WebView webView, JSONObject jSONObject) {
        Context context = webView.getContext();
        if (context instanceof SubActivity) {
            ((SubActivity) context).reportGame(jSONObject);
        } else {
            BrivoViaClientApplication.getInstance().getEventCenter().post(EventType.SHOW_REPORT_DIALOG, jSONObject, 3);
        }
    }

    public static void setTabTitle(WebView webView, JSONObject jSONObject) {
        BrivoViaClientApplication.getInstance().getEventCenter().post(EventType.WEBVIEW_EVENT_SET_TAB_TITLE, jSONObject, 3, webView);
    }

    public static void switchTab(WebView webView, JSONObject jSONObject) {
        BrivoViaClientApplication.getInstance().getEventCenter().post(EventType.PAGE_SWITCH_TAB, jSONObject, 3, webView);
    }

    /**
     * Stores the string under "key" in the application-wide cache that getSession reads. If either
     * key or value is missing, nothing is stored.
     */
    public static void setSession(WebView webView, JSONObject jsonObject) {
        try {
            BrivoViaClientApplication.putCache(jsonObject.getString("key"), jsonObject.getString("value"));
        } catch (JSONException e) {
            Logger.logError(e);
        }
    }

    /**
     * Reads the value cached by setSession. Without a callbackId the value comes back as the
     * return value. With a callbackId it is sent through callbackJS and "" is returned. When the
     * key has no value, callbackId is never read, so no callback is sent and "" is returned.
     */
    public static String getSession(WebView webView, JSONObject jsonObject) {
        String callbackId = null;
        String sessionValue = null;
        String msg;
        boolean z;
        try {
            String string = jsonObject.getString("key");
            sessionValue = BrivoViaClientApplication.getCache(string, null);
            if (sessionValue != null) {
                // clearCache makes the read one-shot: the entry is removed before the value is
                // returned or sent.
                if (jsonObject.has("clearCache") && jsonObject.getBoolean("clearCache")) {
                    BrivoViaClientApplication.removeCache(string);
                }
                // without a callback the value is returned directly
                if (!jsonObject.has("callbackId")) {
                    return sessionValue;
                }
                callbackId = jsonObject.getString("callbackId");
            }
            msg = "";
            z = true;
        } catch (JSONException e) {
            msg = e.getMessage();
            Logger.logError(e);
            z = false;
            callbackId = null;
        }
        callbackJS((BrowserTab) webView, callbackId, z, msg, sessionValue);
        return "";
    }

    /**
     * Posts the whole request as a string to the WebView's owner. Only when the request also
     * carries "gameInfo" and its game id is registered for quick download is the nested gameInfo
     * posted as a second event.
     */
    public static void setPackageInfo(WebView webView, JSONObject jsonObject) {
        if (jsonObject != null) {
            BrivoViaClientApplication.getInstance().getEventCenter().post(EventType.WEBVIEW_EVENT_SET_DOWNLOAD_OBJECT, jsonObject.toString(), 3, webView);
            if (jsonObject.has("gameInfo") && QuickDownloadManager.isGameIdForQuickDownload(Game.getGameId(jsonObject))) {
                BrivoViaClientApplication.getInstance().getEventCenter().post(EventType.QUICK_DOWNLOAD_SET_DOWNLOAD_JSONOBJECT, jsonObject.optJSONObject("gameInfo"));
            }
        }
    }

    public static void addStat(WebView webView, JSONObject jsonObject) {
        if (jsonObject != null) {
            StatHelper.sendJsonStat(jsonObject, null, null, null, null);
        } else {
            Logger.warn("%s jsonObject is null or have no value mapped by 'key'", "JSBridge#");
        }
    }

    /**
     * The request is passed to the slide-image screen as a string extra. A null request still
     * opens the screen, with a null bundle, under request code 109.
     */
    public static void showSlideShow(WebView webView, JSONObject jsonObject) {
        Bundle bundle = null;
        if (jsonObject != null) {
            bundle = new Bundle();
            bundle.putString("jsonobject", jsonObject.toString());
        }
        ActivityLauncher.launchSlideImage(BrivoViaClientApplication.getInstance(), 109, bundle);
    }

    /**
     * Returns the WebView size in density-independent units, or null when JSON building fails. A
     * view not yet laid out reports 0, so the full display size is used instead.
     */
    private static JSONObject getWebViewSize(WebView webView) {
        JSONObject jSONObject = null;
        try {
            float f = webView.getResources().getDisplayMetrics().density;
            jSONObject = new JSONObject();
            int width = webView.getWidth();
            int height = webView.getHeight();
            if (width == 0) {
                width = webView.getResources().getDisplayMetrics().widthPixels;
            }
            if (height == 0) {
                height = webView.getResources().getDisplayMetrics().heightPixels;
            }
            // Example: 1080 by 1920 pixels at density 3.0 gives width 360.0 and height 640.0.
            jSONObject.put("width", width / f);
            jSONObject.put("height", height / f);
        } catch (JSONException e) {
            Logger.logError(e);
            jSONObject = null;
        }
        return jSONObject;
    }

    /**
     * The requested path is appended to the HTML directory without a separator, so the page must
     * supply one. Paths outside that directory are answered at once with a false result. Otherwise
     * reading and replying happen in LoadFileTask.
     */
    private static void readFileAsync(WebView webView, JSONObject jSONObject) {
        String fullPath = new StringBuilder(BrivoViaClientApplication.getInstance().getHtmlDirPath()).append(jSONObject.optString("path")).toString();
        if (!isInsideHtmlDir(fullPath)) {
            callbackJS((BrowserTab) webView, jSONObject.optString("callbackId"), false, "", null);
            return;
        }
        ThreadPools.runOnPool(new LoadFileTask(jSONObject, webView));
    }

    /**
     * Compares canonical forms, which resolve ".." segments and links, and accepts only the base
     * itself or a path under it. Example: "/data/html/../secret" becomes "/data/secret" and is
     * rejected. An IOException while resolving also gives false.
     */
    private static boolean isInsideHtmlDir(String fullPath) {
        try {
            String basePath = new File(BrivoViaClientApplication.getInstance().getHtmlDirPath()).getCanonicalPath();
            String targetPath = new File(fullPath).getCanonicalPath();
            // The trailing separator in the prefix stops a sibling such as "/data/html2/x" from
            // matching base "/data/html".
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return targetPath.equals(basePath) || targetPath.startsWith(prefix);
        } catch (IOException e) {
            Logger.logError(e);
            return false;
        }
    }

    /**
     * Both "path" and "encoding" are required; a missing one gives null through the JSONException
     * branch. A path outside the HTML directory also gives null.
     */
    private static String readFileSync(WebView webView, JSONObject jsonObject) {
        try {
            String fullPath = new StringBuilder(BrivoViaClientApplication.getInstance().getHtmlDirPath()).append(jsonObject.getString("path")).toString();
            if (!isInsideHtmlDir(fullPath)) {
                return null;
            }
            return FileUtils.readCachedText(fullPath, jsonObject.getString("encoding"));
        } catch (JSONException e) {
            Logger.logError(e);
            return null;
        }
    }

    /**
     * With a callbackId the read is asynchronous and this returns null right away, leaving the
     * content to arrive by callback. Without one, the file text is returned directly.
     */
    public static String readFile(WebView webView, JSONObject jSONObject) {
        try {
            if (jSONObject.has("callbackId")) {
                readFileAsync(webView, jSONObject);
            } else {
                return readFileSync(webView, jSONObject);
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
        return null;
    }

    public static void setWebViewState(WebView webView, JSONObject jSONObject) {
    }

    /**
     * The integer "threshold" is handed to the BrowserTab. This requires that WebView type, and a
     * missing threshold is only logged.
     */
    public static void setHitPageBottomThreshold(WebView webView, JSONObject jsonObject) {
        try {
            ((BrowserTab) webView).setHitPageBottomThreshold(jsonObject.getInt("threshold"));
        } catch (JSONException e) {
            Logger.logError(e);
        }
    }

    public static void setNavTitle(WebView webView, JSONObject jsonObject) {
        try {
            BrivoViaClientApplication.getInstance().getEventCenter().post(EventType.WEBVIEW_EVENT_SET_TITLE, jsonObject.getString("value"), 3, webView);
        } catch (JSONException e) {
            Logger.logError(e);
        }
    }

    public static void setConfig(WebView webView) {
    }

    /**
     * Without a "key", returns every config value as one JSON string. With a "key", returns just
     * that value as a bare string, for example "1" rather than {"image_disabled":"1"}. An unknown
     * key, or a JSON error, gives the literal "{}".
     */
    public static String getConfig(WebView webView, JSONObject jSONObject) {
        JSONObject jSONObject2;
        String str = "{}";
        try {
            String string;
            if (jSONObject == null || !jSONObject.has("key")) {
                jSONObject2 = new JSONObject();
                if (BrivoViaClientApplication.getInstance().getPrefs().getBoolean("pref_no_images", false)) {
                    jSONObject2.put("image_disabled", "1");
                } else {
                    jSONObject2.put("image_disabled", "0");
                }
                jSONObject2.put("ch", GameUtil.getChannelId(BrivoViaClientApplication.getInstance()));
                jSONObject2.put("network_type", NetworkMonitor.getNetworkType().getValue());
                jSONObject2.put("h5_api_server", ApiHost.getInstance().getApiHost());
                // Trial support is "1" only when both CPU and GPU checks pass and the SDK level is
                // above 8. The same rule is repeated in the single-key branch, so both must change
                // together.
                string = (IoUtils.isSupportedCpu() && Build.VERSION.SDK_INT > 8 && IoUtils.isSupportedGpu()) ? "1" : "0";
                jSONObject2.put("isSupportTrial", string);
                jSONObject2.put("activity_id", getActivityId());
                jSONObject2.put("console_filter", "");
                jSONObject2.put("stat_filter", "");
                jSONObject2.put("console_level", "");
                jSONObject2.put("client_api_server", ApiHost.getInstance().getDefaultHost());
                jSONObject2.put("image_cache_dir", new StringBuilder("file://").append(GameUtil.getWebImageDir(BrivoViaClientApplication.getInstance()).getAbsolutePath()).toString());
                jSONObject2.put("uninstall_level", FlexConfig.getString2("uninstall_level"));
                Logger.logDebug(" %s getConfig json = %s", "JSBridge#", jSONObject2.toString());
                str = jSONObject2.toString();
            } else {
                // Each recognised key is replaced by its value in the same variable, so the
                // request key never leaks into the result. "image_disabled" reads the same
                // "pref_no_images" preference as the full listing.
                String string2 = jSONObject.getString("key");
                if ("image_disabled".equals(string2)) {
                    string2 = BrivoViaClientApplication.getInstance().getPrefs().getBoolean("pref_no_images", false) ? "1" : "0";
                } else if ("h5_api_server".equals(string2)) {
                    string2 = ApiHost.getInstance().getApiHost();
                } else if ("isSupportTrial".equals(string2)) {
                    string2 = (IoUtils.isSupportedCpu() && Build.VERSION.SDK_INT > 8 && IoUtils.isSupportedGpu()) ? "1" : "0";
                } else if ("activity_id".equals(string2)) {
                    string2 = getActivityId();
                } else if ("console_filter".equals(string2)) {
                    string2 = "";
                } else if ("stat_filter".equals(string2)) {
                    string2 = "";
                } else if ("console_level".equals(string2)) {
                    string2 = "";
                } else if ("client_api_server".equals(string2)) {
                    string2 = ApiHost.getInstance().getDefaultHost();
                } else if ("image_cache_dir".equals(string2)) {
                    string2 = new StringBuilder("file://").append(GameUtil.getWebImageDir(BrivoViaClientApplication.getInstance()).getAbsolutePath()).toString();
                } else if ("uninstall_level".equals(string2)) {
                    string2 = FlexConfig.getString2(string2);
                } else if ("ch".equals(string2)) {
                    string2 = GameUtil.getChannelId(BrivoViaClientApplication.getInstance());
                } else if ("network_type".equals(string2)) {
                    string2 = NetworkMonitor.getNetworkType().getValue();
                } else {
                    string2 = "{}";
                }
                str = string2;
            }
        } catch (JSONException e) {
            Logger.logError(e);
        }
        return str;
    }

    /**
     * Encrypts the "data" string's bytes in the platform default charset and returns them as
     * Base64. Flag 0 is Android's DEFAULT mode, which adds line breaks in long output. A missing
     * "data" field gives null.
     */
    public static String encryptDataSync(WebView webView, JSONObject jsonObject) {
        try {
            return Base64.encodeToString(GameUtil.encrypt(jsonObject.getString("data").getBytes()), 0);
        } catch (JSONException e) {
            Logger.logError(e);
            return null;
        }
    }

    /**
     * Maps each id in "ids" to an object with "def" and "desc", keyed by the id as a string.
     * Unknown ids are left out, so ids [3, 99] with 99 unknown gives only {"3":{...}}. Any error,
     * such as a missing "ids", gives "{}".
     */
    public static String getPermissionDesc(WebView webView, JSONObject jsonObject) {
        String str;
        str = "{}";
        try {
            JSONArray jSONArray = jsonObject.getJSONArray("ids");
            JSONObject jSONObject = new JSONObject();
            for (int i = 0; i < jSONArray.length(); i++) {
                int i2 = jSONArray.getInt(i);
                KeyValue findInfoById = InfoProvider.findInfoById(i2);
                if (findInfoById != null) {
                    JSONObject jSONObject2 = new JSONObject();
                    jSONObject2.put("def", findInfoById.name);
                    jSONObject2.put("desc", findInfoById.value);
                    jSONObject.put(String.valueOf(i2), jSONObject2);
                }
            }
            return jSONObject.toString();
        } catch (Exception e) {
            Logger.logError(e);
            return str;
        }
    }

    /**
     * Returns one device or app value for "key" as a string. Unknown keys, and a request without
     * "key", give null. Numeric values such as cpu_cores or storage sizes are converted with
     * String.valueOf.
     */
    public static String getEnv(WebView webView, JSONObject jsonObject) {
        String str = null;
        BrivoViaClientApplication instance = BrivoViaClientApplication.getInstance();
        try {
            String string = jsonObject.getString("key");
            if ("uuid".equals(string)) {
                str = GameUtil.getClientKey(instance);
            } else if ("imei".equals(string)) {
                str = GameUtil.getImei(instance);
            } else if ("imsi".equals(string)) {
                str = GameUtil.getSubscriberId2(instance);
            } else if ("model".equals(string)) {
                str = Build.MODEL;
            } else if ("mac".equals(string)) {
                str = GameUtil.getMacAddress2(instance);
            } else if ("network".equals(string)) {
                str = NetworkMonitor.getNetworkType().getValue();
            } else if ("apk_version".equals(string)) {
                str = PackageUtil.getVersionName(instance);
            } else if ("version_code".equals(string)) {
                str = PackageUtil.getVersionCode(instance);
            } else if ("template_version".equals(string)) {
                str = GameUtil.loadTemplateVersion(instance);
            } else if ("system_version".equals(string)) {
                str = Build.VERSION.RELEASE;
            } else if ("cpu_cores".equals(string)) {
                str = String.valueOf(IoUtils.getCpuCores());
            } else if ("cpu_freq".equals(string)) {
                str = String.valueOf(IoUtils.getCpuFreq());
            } else if ("webview_real_width".equals(string)) {
                // The "real" width and height are full display pixels, not the WebView bounds. The
                // dimension keys below give the view's own size in density units.
                str = String.valueOf(webView.getResources().getDisplayMetrics().widthPixels);
            } else if ("webview_real_height".equals(string)) {
                str = String.valueOf(webView.getResources().getDisplayMetrics().heightPixels);
            } else if ("density".equals(string)) {
                str = String.valueOf(webView.getResources().getDisplayMetrics().density);
            } else if ("webview_dimension_width".equals(string)) {
                JSONObject webViewSize = getWebViewSize(webView);
                if (webViewSize != null) {
                    str = String.valueOf(webViewSize.get("width"));
                }
            } else if ("webview_dimension_height".equals(string)) {
                JSONObject webViewSize2 = getWebViewSize(webView);
                if (webViewSize2 != null) {
                    str = String.valueOf(webViewSize2.get("height"));
                }
            } else if ("ram_total".equals(string)) {
                str = String.valueOf(IoUtils.getRamTotal());
            } else if ("storage_external".equals(string)) {
                str = String.valueOf(IoUtils.getStorageExternal());
            } else if ("storage_internal".equals(string)) {
                str = String.valueOf(IoUtils.getStorageInternal());
            } else if ("storage_total".equals(string)) {
                str = String.valueOf(IoUtils.getStorageTotal());
            } else if ("mode".equals(string)) {
                str = Logger.isDebug() ? "dev" : "prod";
            } else if ("ch".equals(string)) {
                str = GameUtil.getChannelId(instance);
            }
        } catch (JSONException e) {
            Logger.logError(e);
        }
        return str;
    }

    public static void setLotteryState(WebView webView, JSONObject jSONObject) {
        ThreadPools.runOnPool(new LotteryStateTask(jSONObject, webView));
    }

    public static void setGameDetailPageScroll(WebView webView, JSONObject jSONObject) {
        BrivoViaClientApplication.getInstance().getEventCenter().post(EventType.GAME_DETAIL_VIEW_PAGE_CAN_SCROLL, jSONObject, 3, webView);
    }

    public static void setNativeDefaultActionState(WebView webView, JSONObject jSONObject) {
        BrivoViaClientApplication.getInstance().getEventCenter().post(EventType.NATIVE_DEFAULT_ACTION_STATE, jSONObject, 3);
    }

    /**
     * Closing is deferred by 1000 ms through CloseBrowserTabTask, so the bridge call itself
     * returns before the tab is torn down.
     */
    public static void hackDestroyWebView(WebView webView) {
        Logger.logDebug("%s hackDestroyWebView called.", "JSBridge#");
        ThreadPools.postDelayed(1000L, new CloseBrowserTabTask(webView));
    }

    public static void getSubscribeInfos(WebView webView, JSONObject jSONObject) {
        ThreadPools.runOnPool(new ExecuteBridgeTask(jSONObject, webView));
    }

    public static void getMyGiftInfos(WebView webView, JSONObject jSONObject) {
        ThreadPools.runOnPool(new ForwardBridgeTask(webView, jSONObject));
    }

    public static void getFollowApps(WebView webView, JSONObject jSONObject) {
        ThreadPools.runOnPool(new FollowAppsTask(jSONObject, webView));
    }

    public static void getInstalledApp(WebView webView, JSONObject jSONObject) {
        ThreadPools.runOnPool(new InstallGameTask(jSONObject, webView));
    }

    /**
     * Handles the server reply to a gift subscription: the first argument is filled and returned,
     * the second is the original request with "giftInfo", and the third is the reply with "state"
     * and optional "data". A missing giftInfo, state or code throws into the catch, which returns
     * result false with the exception message.
     */
    public static JSONObject handleSubscriResult(JSONObject jSONObject, JSONObject jSONObject2, JSONObject jSONObject3) {
        boolean z = true;
        JSONObject jSONObject4 = null;
        String str = "";
        try {
            JSONObject jSONObject5 = jSONObject2.getJSONObject("giftInfo");
            if (jSONObject3.has("data")) {
                jSONObject4 = jSONObject3.getJSONObject("data");
                jSONObject.put("data", jSONObject4);
            }
            JSONObject jSONObject6 = jSONObject3.getJSONObject("state");
            String string = jSONObject6.getString("code");
            jSONObject.put("code", string);
            // Success means a code beginning with "200". A booking is stored only when the reply
            // data has "getStartTime" and GiftParser produces a BookGiftInfo. Any other code
            // returns false with the server's "msg", or "" when there is none.
            if (string.startsWith("200") && jSONObject5 != null) {
                if (jSONObject4 != null && jSONObject4.has("getStartTime")) {
                    Logger.logDebug("%s resultjSON has getStartTime, begin to insert data to database", "JSBridge#");
                    BookGiftInfo parseBookingInfo = GiftParser.parseBookingInfo(jSONObject5, jSONObject4);
                    if (parseBookingInfo != null) {
                        InstallRecordManager instance = InstallRecordManager.getInstance();
                        // Logged-in users get the booking as a push-message entry; anonymous users
                        // get it saved through InstallRecordManager. The stat is sent either way.
                        if (AccountComponent.getInstance().isLogined()) {
                            PushMessageManager.getInstance().insertEntry(parseBookingInfo);
                        } else {
                            instance.saveRecord(parseBookingInfo);
                        }
                        StatHelper.sendJsonStat(jSONObject2, "bookgiftsuccess", null, null, null);
                    }
                }
            } else {
                str = jSONObject6.has("msg") ? jSONObject6.getString("msg") : "";
                z = false;
            }
        } catch (Exception e) {
            z = false;
            str = e.getMessage();
            Logger.logError(e);
        }
        return genCallbackJson(z, str, jSONObject);
    }

    public static void subscribeGift(WebView webView, JSONObject jSONObject) {
        Logger.logDebug("%s subscribeGift webView: %d, jsonObject: %s", "JSBridge#", Integer.valueOf(webView.hashCode()), jSONObject);
        BridgeDispatcher.subscribeGift(webView, jSONObject);
    }

    /**
     * Copies sceneId and the reply code into the returned object. Unlike the subscribe handler,
     * the result is true whenever nothing throws, whatever the code, and local counts for the
     * scene are reset whenever a code is present.
     */
    public static JSONObject handleUnsubscriResult(JSONObject jSONObject, JSONObject jSONObject2, JSONObject jSONObject3) {
        boolean z = true;
        String str = "";
        try {
            JSONObject jSONObject4 = jSONObject2.getJSONObject("giftInfo");
            JSONObject jSONObject5 = jSONObject3.getJSONObject("state");
            long longValue = IoUtils.getLong(jSONObject4, "sceneId");
            jSONObject.put("sceneId", jSONObject4.getString("sceneId"));
            if (jSONObject5 != null && jSONObject5.has("code")) {
                jSONObject.put("code", jSONObject5.getString("code"));
                InstallRecordManager instance = InstallRecordManager.getInstance();
                instance.queryAndResetDownloadCount(longValue);
                PushMessageManager.getInstance().getCountForScene(longValue);
                StatHelper.sendJsonStat(jSONObject2, "btn_unbookgift", null, null, null);
            }
        } catch (Exception e) {
            z = false;
            str = e.getMessage();
            Logger.logError(e);
        }
        return genCallbackJson(z, str, jSONObject);
    }

    /**
     * Posts the "data" object of the change notice as an event. A non-null notice without "data"
     * throws JSONException to the caller, and a null notice does nothing.
     */
    public static void notifyGiftChange(JSONObject jSONObject) throws JSONException {
        if (jSONObject != null) {
            BrivoViaClientApplication.getInstance().getEventCenter().post(EventType.GIFT_STATE_CHANGE, jSONObject.getJSONObject("data"), 3);
        }
    }

    public static void unsubscribeGift(WebView webView, JSONObject jSONObject) {
        BridgeDispatcher.runIncreaseFollowCommand(webView, jSONObject);
    }

    /**
     * On a "200" code, the gift is parsed from the request's giftInfo and stored with the reply
     * data as its giftCode. The local save happens only when no user is logged in, but the success
     * stat is sent regardless.
     */
    public static JSONObject handleGetGiftResult(JSONObject jSONObject, JSONObject jSONObject2, JSONObject jSONObject3) {
        boolean z = true;
        String str = "";
        try {
            MyGiftInfo parseGiftInfo;
            JSONObject jSONObject4 = jSONObject2.getJSONObject("giftInfo");
            JSONObject jSONObject5 = null;
            if (jSONObject3.has("data")) {
                jSONObject5 = jSONObject3.getJSONObject("data");
                jSONObject.put("data", jSONObject5);
            }
            JSONObject jSONObject6 = jSONObject3.getJSONObject("state");
            if (jSONObject6 != null) {
                String string = jSONObject6.getString("code");
                jSONObject.put("code", string);
                if (string.startsWith("200")) {
                    parseGiftInfo = GiftParser.parseGiftInfo(jSONObject4, false);
                    if (parseGiftInfo != null) {
                        // giftCode holds the whole reply data object as a JSON string, or null
                        // when the reply had no data. readGiftInfo later returns this string
                        // verbatim.
                        parseGiftInfo.giftCode = jSONObject5 != null ? jSONObject5.toString() : null;
                        InstallRecordManager instance = InstallRecordManager.getInstance();
                        if (!AccountComponent.getInstance().isLogined()) {
                            instance.saveDownloadTask(parseGiftInfo);
                        }
                        StatHelper.sendJsonStat(jSONObject2, "getgiftsuccess", null, null, null);
                    }
                } else {
                    z = false;
                    if (jSONObject6.has("msg")) {
                        str = jSONObject6.getString("msg");
                    }
                }
            }
        } catch (Exception e) {
            z = false;
            str = e.getMessage();
            Logger.logError(e);
        }
        return genCallbackJson(z, str, jSONObject);
    }

    public static void getGift(WebView webView, JSONObject jSONObject) {
        Logger.logDebug("%s getGift webView: %d, jsonObject: %s", "JSBridge#", Integer.valueOf(webView.hashCode()), jSONObject);
        BridgeDispatcher.runInterestCommand(webView, jSONObject);
    }

    /**
     * Like GiftParser.parseGiftInfo, but marks the gift with isTransfer 1 and pickupType 0. Any
     * failure while filling gives null, and callers then skip the save and stat.
     */
    private static MyGiftInfo parseGiftInfo(JSONObject jSONObject) {
        MyGiftInfo myGiftInfo;
        try {
            myGiftInfo = new MyGiftInfo();
            GiftParser.fillBasicGiftInfo(myGiftInfo, jSONObject);
            myGiftInfo.isTransfer = 1;
            myGiftInfo.pickupType = 0;
        } catch (Exception e) {
            Logger.logError(e);
            myGiftInfo = null;
        }
        return myGiftInfo;
    }

    /**
     * Same flow as handleGetGiftResult, but the gift comes from the local parseGiftInfo, so it
     * carries the transfer flags set there.
     */
    public static JSONObject handleRegisterGiftResult(JSONObject jSONObject, JSONObject jSONObject2, JSONObject jSONObject3) {
        boolean z = true;
        String str = "";
        try {
            JSONObject obj2;
            JSONObject jSONObject4 = jSONObject2.getJSONObject("giftInfo");
            if (jSONObject3.has("data")) {
                obj2 = jSONObject3.getJSONObject("data");
                jSONObject.put("data", obj2);
            } else {
                obj2 = null;
            }
            JSONObject jSONObject5 = jSONObject3.getJSONObject("state");
            if (jSONObject5 != null) {
                String string = jSONObject5.getString("code");
                jSONObject.put("code", string);
                if (string.startsWith("200")) {
                    MyGiftInfo parseGiftInfo = parseGiftInfo(jSONObject4);
                    if (parseGiftInfo != null) {
                        parseGiftInfo.giftCode = obj2 != null ? obj2.toString() : null;
                        InstallRecordManager instance = InstallRecordManager.getInstance();
                        if (!AccountComponent.getInstance().isLogined()) {
                            instance.saveDownloadTask(parseGiftInfo);
                        }
                        StatHelper.sendJsonStat(jSONObject2, "getgiftsuccess", null, null, null);
                    }
                } else {
                    z = false;
                    if (jSONObject5.has("msg")) {
                        str = jSONObject5.getString("msg");
                    }
                }
            }
        } catch (Exception e) {
            z = false;
            str = e.getMessage();
            Logger.logError(e);
        }
        return genCallbackJson(z, str, jSONObject);
    }

    public static void registerGift(WebView webView, JSONObject jSONObject) {
        BridgeDispatcher.runTaskCommand(webView, jSONObject);
    }

    private static MyGiftInfo parseDredgeGiftInfo(JSONObject jSONObject) {
        MyGiftInfo myGiftInfo;
        try {
            myGiftInfo = new MyGiftInfo();
            GiftParser.fillBasicGiftInfo(myGiftInfo, jSONObject);
            myGiftInfo.pickupType = 1;
        } catch (Exception e) {
            Logger.logError(e);
            myGiftInfo = null;
        }
        return myGiftInfo;
    }

    /**
     * On a "200" code, an empty giftName is added to the reply. The gift is parsed with pickupType
     * 1 and always saved, whether or not a user is logged in. A missing state throws into the
     * catch and gives result false.
     */
    public static JSONObject handledredgeGiftResult(JSONObject jSONObject, JSONObject jSONObject2, JSONObject jSONObject3) {
        boolean z = true;
        String str = "";
        try {
            JSONObject obj2;
            JSONObject jSONObject4 = jSONObject2.getJSONObject("giftInfo");
            if (jSONObject3.has("data")) {
                obj2 = jSONObject3.getJSONObject("data");
                jSONObject.put("data", obj2);
            } else {
                obj2 = null;
            }
            JSONObject jSONObject5 = jSONObject3.getJSONObject("state");
            String string = jSONObject5.getString("code");
            jSONObject.put("code", string);
            if (string.startsWith("200")) {
                jSONObject.put("giftName", "");
                MyGiftInfo parseDredgeGiftInfo = parseDredgeGiftInfo(jSONObject4);
                if (parseDredgeGiftInfo != null) {
                    parseDredgeGiftInfo.giftCode = obj2 != null ? obj2.toString() : null;
                    InstallRecordManager instance = InstallRecordManager.getInstance();
                    // countTasks runs before the new record is saved, so any count it takes does
                    // not yet include this gift.
                    instance.countTasks(parseDredgeGiftInfo.giftId);
                    instance.saveDownloadTask(parseDredgeGiftInfo);
                    StatHelper.sendJsonStat(jSONObject2, "btn_diggift", null, null, null);
                }
            } else {
                z = false;
                if (jSONObject5.has("msg")) {
                    str = jSONObject5.getString("msg");
                }
            }
        } catch (Exception e) {
            z = false;
            str = e.getMessage();
            Logger.logError(e);
        }
        return genCallbackJson(z, str, jSONObject);
    }

    public static void dredgeGift(WebView webView, JSONObject jSONObject) {
        BridgeDispatcher.runFollowCommand(webView, jSONObject);
    }

    /**
     * Returns the stored gift code string for the request, or "" when none is found. A non-zero
     * "storeId" selects the gift by row id; otherwise "sceneId" is used as the gift id.
     */
    public static String readGiftInfo(WebView webView, JSONObject jSONObject) {
        String str = "";
        try {
            Logger.logDebug("%s call readGiftInfo", "JSBridge#");
            if (jSONObject != null) {
                long longValue = IoUtils.getLong(jSONObject, "sceneId");
                int intValue = jSONObject.has("storeId") ? jSONObject.getInt("storeId") : 0;
                MyGiftDao myGiftDao = (MyGiftDao) ServiceLocator.get(MyGiftDao.class);
                MyGiftInfo giftByRowId = intValue != 0 ? myGiftDao.getGiftByRowId(intValue) : myGiftDao.getGiftByGiftId(longValue);
                if (giftByRowId == null || giftByRowId.giftCode == null) {
                    return str;
                }
                str = giftByRowId.giftCode;
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
        return str;
    }

    /**
     * Opens a URL in the way chosen by resolvePageType. Before opening, it can pop the current
     * page when options.replace is true. The URL is rebuilt from its own query plus "params", and
     * http URLs may be intercepted by UrlDirectManager. JSON errors abort the call with only a log
     * entry.
     */
    public static void openWindow(WebView webView, JSONObject jSONObject) {
        boolean z = true;
        Logger.logDebug("%s openWindow jsonObject: %s", "JSBridge#", jSONObject);
        try {
            String url;
            if (jSONObject.has("url")) {
                url = jSONObject.optString("url");
            } else {
                url = null;
            }
            JSONObject parseQueryParams = GameUtil.parseQueryParams(url, false);
            JSONObject params;
            if (jSONObject.has("params")) {
                params = jSONObject.optJSONObject("params");
            } else {
                params = new JSONObject();
            }
            JSONObject options;
            if (jSONObject.has("options")) {
                options = jSONObject.optJSONObject("options");
            } else {
                options = null;
            }
            // z keeps its initial true only when options exist and replace is true. The owner
            // fragment then goes back first, so the new page takes the place of the current one.
            if (options == null || !options.has("replace") || !options.getBoolean("replace")) {
                z = false;
            }
            if (z && (webView instanceof BrowserTab)) {
                BaseFragment ownerFragment = ((BrowserTab) webView).getOwnerFragment();
                if (ownerFragment != null) {
                    ownerFragment.goBack();
                }
            }
            String resolvePageType = GameUtil.resolvePageType(url, parseQueryParams, jSONObject);
            Logger.logDebug("%s openWindow target: %s", "JSBridge#", resolvePageType);
            String resolveUrlWithParams = lookupUrlWithParams(url, parseQueryParams, params);
            Logger.logDebug("%s openWindow url: %s", "JSBridge#", resolveUrlWithParams);
            // Interception needs a non-null URL beginning with "http" and a WebView that accepts
            // URL redirection, and UrlDirectManager must claim it against the current page URL.
            // When it does, nothing else opens.
            boolean handleUrl = resolveUrlWithParams != null && resolveUrlWithParams.startsWith("http") && BrowserTab.isHandlingUrlDirection(webView) && UrlDirectManager.handleUrl(resolveUrlWithParams, webView.getUrl());
            if (!handleUrl) {
                // "self" loads the rebuilt URL into the same WebView, replacing its content.
                if ("self".equals(resolvePageType)) {
                    webView.loadUrl(resolveUrlWithParams);
                } else {
                    Context context = webView.getContext();
                    // From the user guide, any non-self target ends the guide and starts
                    // MainActivity, carrying the page type, URL and params as extras. Until the
                    // application reports it is initialized, only a toast is shown and the guide
                    // stays open.
                    if (context instanceof UserGuideActivity) {
                        if (!BrivoViaClientApplication.getInstance().isInitialized()) {
                            BrivoViaClientApplication.getInstance().showToast("初始化未完成，请稍后再试");
                        } else {
                            ((UserGuideActivity) context).cancelAutoScroll();
                            ((Activity) context).finish();
                            Intent intent = new Intent(context, MainActivity.class);
                            intent.putExtra("request", "request_jump_to_page");
                            intent.putExtra("page_type", resolvePageType);
                            intent.putExtra("destUrl", resolveUrlWithParams);
                            if (params != null) {
                                intent.putExtra("params", params.toString());
                            }
                            context.startActivity(intent);
                        }
                    } else if ("blank".equals(resolvePageType)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("url", resolveUrlWithParams);
                        if (options != null) {
                            bundle.putString("options", options.toString());
                        }
                        if (jSONObject.has("callbackId")) {
                            bundle.putString("callbackId", jSONObject.getString("callbackId"));
                        }
                        ActivityLauncher.launchWebDialog((BrowserTab) webView, 1026, bundle, 100);
                    } else if ("system".equals(resolvePageType)) {
                        GameUtil.openInBrowser(resolveUrlWithParams);
                    } else if ("fullscreen".equals(resolvePageType)) {
                        GameUtil.switchToPage("fullscreen", params, resolveUrlWithParams);
                    } else if ("activity".equals(resolvePageType)) {
                        GameUtil.switchToPage("activity", params, resolveUrlWithParams);
                    } else {
                        GameUtil.switchToPage(resolvePageType, params, resolveUrlWithParams);
                    }
                }
            }
        } catch (JSONException e) {
            Logger.logError(e);
        }
    }

    public static String lookupUrlWithParams(String str, JSONObject jSONObject, JSONObject jSONObject2) {
        if (str != null) {
            FileUrlResolver urlMapping = BrivoViaClientApplication.getInstance().getUrlMapping();
            if (jSONObject != null) {
                try {
                    JSONArray names = jSONObject.names();
                    if (names != null) {
                        int length = names.length();
                        for (int i = 0; i < length; i++) {
                            String string = names.getString(i);
                            // Same-named entries in params are overwritten by the URL's own query
                            // values. Keys whose values are not strings make getString throw, and
                            // the catch then stops the merge at that key.
                            jSONObject2.put(string, jSONObject.getString(string));
                        }
                    }
                } catch (JSONException e) {
                    Logger.logError(e);
                }
            }
            if (str.startsWith("/")) {
                str = new StringBuilder(String.valueOf(BrivoViaClientApplication.getInstance().getHtmlDirPath())).append(str).toString();
            }
            int indexOf = str.indexOf("?");
            if (indexOf != -1) {
                str = str.substring(0, indexOf);
            }
            str = new StringBuilder(String.valueOf(str)).append(GameUtil.buildQueryString(jSONObject2)).toString();
            if (str.startsWith("/")) {
                str = new StringBuilder("file://").append(str).toString();
            }
            str = urlMapping.resolve(str);
        }
        return str;
    }

    /**
     * Closes the page by simulating back in the hosting Activity. When both an intent and a
     * request exist, the request is first stored as "callbackParam" in the intent's "args" bundle,
     * if one is present. Hosts that are not Activities are left alone.
     */
    public static void closeWindow(WebView webView, JSONObject jSONObject) {
        Context context = webView.getContext();
        if (context instanceof Activity) {
            Intent intent = ((Activity) context).getIntent();
            if (!(intent == null || jSONObject == null)) {
                Bundle bundleExtra = intent.getBundleExtra("args");
                if (bundleExtra != null) {
                    bundleExtra.putString("callbackParam", jSONObject.toString());
                }
            }
            ((Activity) context).onBackPressed();
        }
    }

    /**
     * Copies the trimmed "value" to the clipboard. API 11 and later uses ClipData, and older
     * levels use the legacy text clipboard. A missing value changes nothing.
     */
    @SuppressLint({"NewApi"})
    public static void setClipboard(WebView webView, JSONObject jSONObject) {
        try {
            String string = jSONObject.has("value") ? jSONObject.getString("value") : null;
            if (string != null) {
                if (Build.VERSION.SDK_INT >= 11) {
                    ((ClipboardManager) webView.getContext().getSystemService("clipboard")).setPrimaryClip(ClipData.newPlainText(null, string.trim()));
                    return;
                }
                ((android.text.ClipboardManager) webView.getContext().getSystemService("clipboard")).setText(string.trim());
            }
        } catch (JSONException e) {
            Logger.warn("%s could not get data from webview :%s , %s", "JSBridge#", jSONObject, e);
        }
    }

    /**
     * Returns the first clip item coerced to text. That covers non-plain-text clips too, and "" is
     * returned when the clipboard is empty. Below API 11 the legacy text is trimmed; the newer
     * path does not trim.
     */
    @SuppressLint({"NewApi"})
    public static String getClipboard(WebView webView) {
        String obj;
        if (Build.VERSION.SDK_INT >= 11) {
            ClipboardManager clipboardManager = (ClipboardManager) webView.getContext().getSystemService("clipboard");
            if (clipboardManager.hasPrimaryClip()) {
                ClipData primaryClip = clipboardManager.getPrimaryClip();
                ClipData.Item itemAt = primaryClip.getItemAt(0);
                if (primaryClip.getDescription().hasMimeType("text/plain")) {
                    CharSequence text = itemAt.getText();
                    if (text != null) {
                        text.toString();
                    }
                }
                obj = itemAt.coerceToText(webView.getContext()).toString();
            } else {
                obj = "";
            }
        } else {
            obj = ((android.text.ClipboardManager) webView.getContext().getSystemService("clipboard")).getText().toString().trim();
        }
        return obj;
    }

    public static void followApp(WebView webView, JSONObject jSONObject) {
        ThreadPools.runOnPool(new FollowGameTask(jSONObject, webView));
    }

    public static void unfollowApp(WebView webView, JSONObject jSONObject) {
        ThreadPools.runOnPool(new UnbookGameTask(jSONObject, webView));
    }

    /**
     * Reports a follow or unfollow outcome: z is success, i the game id, z2 true for follow, str2
     * the callbackId. The page receives the first element of the single-entry array from
     * InterestedGameManager, and the whole array is posted as a follow-state event.
     */
    static void onFollowResult(boolean z, Object obj, int i, String str, boolean z2, WebView webView, String str2, int i2) {
        JSONArray singleJsonArrayWithCode = InterestedGameManager.toSingleJsonArrayWithCode(i, str, z2, i2);
        // The message is empty on success. A failed follow of game 42 gives "add interested game
        // failed! gameId:42", and a failed unfollow uses "delete".
        String stringBuilder = z ? "" : new StringBuilder(String.valueOf(z2 ? "add" : "delete")).append(" interested game failed! gameId:").append(i).toString();
        if (z2 && z) {
            JSONObject jSONObject;
            if (obj instanceof JSONObject) {
                jSONObject = (JSONObject) obj;
            } else if (obj instanceof JSONArray) {
                JSONArray jSONArray = (JSONArray) obj;
                if ((jSONArray == null ? 0 : jSONArray.length()) > 0) {
                    jSONObject = IoUtils.getJSONObject(jSONArray, 0);
                } else {
                    jSONObject = null;
                }
            } else {
                jSONObject = null;
            }
            // Only a successful follow records this stat. Its a1 comes from the response object,
            // or the first element when the response is an array, and a missing object leaves a1
            // to IoUtils.getString.
            StatManager.getInstance().addStat("bookonlinegamesuccess", IoUtils.getString(jSONObject, "a1"), new StringBuilder(String.valueOf(i)).toString(), "");
        }
        JSONObject jSONObject2 = new JSONObject();
        try {
            jSONObject2 = (JSONObject) singleJsonArrayWithCode.get(0);
        } catch (JSONException e) {
            Logger.logError(e);
        }
        callbackJS((BrowserTab) webView, str2, z, stringBuilder, jSONObject2);
        BrivoViaClientApplication.getInstance().getEventCenter().post(EventType.FOLLOW_STATE_CHANGE, singleJsonArrayWithCode, 3);
    }

    /**
     * Returns the string "true" for a followed game and "" otherwise, including for a null
     * request.
     */
    public static String isFollowApp(WebView webView, JSONObject jSONObject) {
        String str = "";
        if (jSONObject != null) {
            int gameId = Game.getGameId(jSONObject);
            if (InterestedGameManager.getInstance().isFollowed(gameId)) {
                return "true";
            }
        }
        return str;
    }

    /**
     * Generic data request, forwarded to BridgeDispatcher; sendRequest below is an alias. The
     * debug line calls toString on the request, so a null request throws here.
     */
    public static void DataApi(WebView webView, JSONObject jSONObject) {
        Logger.logDebug("DataApiTest# dataApi received params=" + jSONObject.toString(), new Object[0]);
        BridgeDispatcher.runGameCommand(webView, jSONObject);
    }

    public static void sendRequest(WebView webView, JSONObject jSONObject) {
        DataApi(webView, jSONObject);
    }

    public static void setCache(WebView webView, JSONObject jSONObject) {
        if (jSONObject != null) {
            ThreadPools.runOnPool(new SetCacheTask(jSONObject));
        }
    }

    /**
     * Reads from the application's BufferPool, a separate store from the one behind getSession.
     * Returns "" when the request or key is missing. With clearCache true, the entry is removed
     * after it is read.
     */
    public static String getCache(WebView webView, JSONObject jSONObject) {
        String str = "";
        if (jSONObject != null) {
            BufferPool statDispatcher = BrivoViaClientApplication.getInstance().getStatDispatcher();
            try {
                String string = jSONObject.has("key") ? jSONObject.getString("key") : null;
                if (string != null) {
                    str = statDispatcher.getValue(string);
                    if (jSONObject.has("clearCache")) {
                        if (jSONObject.getBoolean("clearCache")) {
                            statDispatcher.removeValue(string);
                        }
                    }
                }
            } catch (Exception e) {
                Logger.logError(e);
            }
        }
        return str;
    }

    /**
     * Stores "value" as the page that opened the game detail page. commit writes the preference
     * synchronously before returning.
     */
    public static void setPageActionStat(WebView webView, JSONObject jSONObject) {
        if (jSONObject.has("value")) {
            try {
                Logger.logDebug("%s setPageActionStat: %s", "JSBridge#", jSONObject.getString("value"));
                BrivoViaClientApplication.getInstance().getPrefs().edit().putString("open_game_detail_page_from_which_page", jSONObject.getString("value")).commit();
            } catch (JSONException e) {
                Logger.logError(e);
            }
        }
    }

    /**
     * Adds the app versionName to the data. A JSONObject payload is changed in place, and any
     * other payload, including null, is replaced by an object holding only versionName.
     */
    public static JSONObject genCallbackJsonForSocketService(boolean z, String str, Object obj) {
        JSONObject jSONObject = new JSONObject();
        try {
            String versionName = PackageUtil.getVersionName(BrivoViaClientApplication.getInstance());
            if (obj == null || !(obj instanceof JSONObject)) {
                JSONObject jSONObject2 = new JSONObject();
                jSONObject2.put("versionName", versionName);
                obj = jSONObject2;
            } else {
                ((JSONObject) obj).put("versionName", versionName);
            }
            jSONObject = genCallbackJson(z, str, obj);
        } catch (JSONException e) {
            Logger.warn(e);
        }
        return jSONObject;
    }

    /**
     * Builds the {data, result, msg} envelope sent to the page. With org.json, putting a null
     * value removes the key, so a null payload or message leaves that field out.
     */
    public static JSONObject genCallbackJson(boolean z, String str, Object obj) {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("data", obj);
            jSONObject.put("result", z);
            jSONObject.put("msg", str);
        } catch (JSONException e) {
            Logger.warn(e);
        }
        return jSONObject;
    }

    /**
     * Does nothing when the callbackId is null. This is why handlers can call it unconditionally
     * and still stay silent for pages that did not ask for a reply.
     */
    public static void callbackJS(BrowserTab browserTab, String str, boolean z, String str2, Object obj) {
        if (str != null) {
            JSONObject genCallbackJson = genCallbackJson(z, str2, obj);
            Logger.logDebug("%s callbackJS callbackId %s %s ", "JSBridge#", str, genCallbackJson);
            JsBridgeDispatcher.sendCallback(browserTab, str, genCallbackJson);
        }
    }

    /**
     * Returns -1 for a null request, otherwise the game type read from it.
     */
    public static int getPlayType(JSONObject jSONObject) {
        return jSONObject != null ? Game.getGameType(jSONObject) : -1;
    }

    /**
     * Registers "params", which may be any JSON value or absent, on the BrowserTab under a
     * non-empty "type". An empty or missing type registers nothing.
     */
    public static void registerEvent(WebView webView, JSONObject jSONObject) {
        Object obj = null;
        Logger.logDebug("registerEvent:jsonObject:" + jSONObject.toString(), new Object[0]);
        try {
            String string = jSONObject.has("type") ? jSONObject.getString("type") : null;
            if (jSONObject.has("params")) {
                obj = jSONObject.get("params");
            }
            if (string != null && string.length() > 0) {
                ((BrowserTab) webView).addBridgeObject(string, obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void unregisterEvent(WebView webView, JSONObject jSONObject) {
        Logger.logDebug("unregisterEvent:jsonObject:" + jSONObject.toString(), new Object[0]);
        try {
            ((BrowserTab) webView).removeBridgeObject(jSONObject.getString("type"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The triggered-event post passes 2 where most posts here pass 3, and it does not attach the
     * WebView.
     */
    public static void triggerEvent(WebView webView, JSONObject jSONObject) {
        BrivoViaClientApplication.getInstance().getEventCenter().post(EventType.WEBVIEW_EVENT_TRIGGERED, jSONObject, 2);
    }

    public static void downloadImage(WebView webView, JSONObject jSONObject) {
        ThreadPools.runOnPool(new DownloadImageTask(jSONObject, webView));
    }

    public static void checkClientUpdate(WebView webView) {
        new ClientUpgradeChecker(webView.getContext()).checkNewVersion(false);
    }

    public static void searchGift(WebView webView, JSONObject jSONObject) {
        try {
            GiftSearchManager.search(jSONObject.getString("url"), jSONObject.getString("data"));
        } catch (JSONException e) {
            Logger.logError(e);
        }
    }

    public static String getSearchResult(WebView webView) {
        return GiftSearchManager.getResult();
    }

    /**
     * Fills a LoginRequest of kind 2 from "loginInfo" and "statInfo", then starts the login with a
     * callback bound to the page's callbackId. A missing loginInfo throws inside the try, which is
     * only logged, so the login still starts with whatever fields were set.
     */
    public static void login(WebView webView, JSONObject jSONObject) {
        if (jSONObject != null) {
            String optString = jSONObject.optString("callbackId");
            LoginRequest loginRequest = new LoginRequest(2);
            try {
                JSONObject optJSONObject = jSONObject.optJSONObject("loginInfo");
                JSONObject optJSONObject2 = jSONObject.optJSONObject("statInfo");
                loginRequest.setAccount(optJSONObject.optString("tag"));
                loginRequest.setPassword(optJSONObject.optString("type"));
                loginRequest.setActionName(optJSONObject.optString("title"));
                loginRequest.setToken(optJSONObject.optString("content"));
                loginRequest.setSmsCode(optJSONObject.optString("accountType"));
                loginRequest.setCaptcha(optJSONObject.optString("account"));
                loginRequest.setStatInfo(loginRequest.parseStatInfo(optJSONObject2));
            } catch (Exception e) {
                Logger.logError(e);
            }
            AccountComponent.getInstance().pullLogin(new LoginWebCallback(webView, optString, loginRequest));
        }
    }

    /**
     * Always returns a JSON string with a "data" object. It holds sid, ucid and nickName only when
     * a user is logged in, and is empty otherwise.
     */
    public static String getAccountInfo(WebView webView) {
        JSONObject jSONObject = new JSONObject();
        JSONObject jSONObject2 = new JSONObject();
        try {
            if (AccountComponent.getInstance().isLogined()) {
                jSONObject2.put("sid", AccountComponent.getInstance().getSid());
                jSONObject2.put("ucid", AccountComponent.getInstance().getUcid());
                jSONObject2.put("nickName", AccountComponent.getInstance().getNickname());
            }
            jSONObject.put("data", jSONObject2);
        } catch (JSONException e) {
            Logger.logError(e);
        }
        Logger.logDebug("%s body: %s", "JSBridge#", jSONObject);
        return jSONObject.toString();
    }

    /**
     * A request that yields no CommentParameter opens nothing. Otherwise the stat from its
     * statInfo is recorded before the comment page opens.
     */
    public static void popCommentDialog(WebView webView, JSONObject jSONObject) {
        Logger.logDebug("popCommentDialog#comment jsonObject=" + jSONObject, new Object[0]);
        CommentParameter parseCommentParameter = CommentUtil.parseCommentParameter(jSONObject);
        if (parseCommentParameter != null) {
            StatManager.getInstance().addStat(parseCommentParameter.statInfo.action, parseCommentParameter.statInfo.a1, parseCommentParameter.gameId, "");
            CommentUtil.openCommentPage(webView, parseCommentParameter);
        }
    }

    /**
     * An empty stat action defaults to "btn_share" before sharing. The host context must be an
     * Activity, and a request without share info still reaches shareByPlatform, with a null
     * parameter.
     */
    public static void share(WebView webView, JSONObject jSONObject) {
        Logger.logDebug("Share# share jsonObject=" + jSONObject.toString(), new Object[0]);
        ShareParameter parseShareInfo = parseShareInfo(jSONObject);
        if (!(parseShareInfo == null || parseShareInfo.getStatInfo() == null || !TextUtils.isEmpty(parseShareInfo.getStatInfo().action))) {
            StatInfo statInfo = parseShareInfo.getStatInfo();
            statInfo.action = "btn_share";
            parseShareInfo.setStatInfo(statInfo);
        }
        ShareUtils.shareByPlatform((Activity) webView.getContext(), parseShareInfo);
    }

    public static void setShareInfo(WebView webView, JSONObject jSONObject) {
        ShareParameter parseShareInfo = parseShareInfo(jSONObject);
        if (parseShareInfo != null) {
            if (!(parseShareInfo.getStatInfo() == null || !TextUtils.isEmpty(parseShareInfo.getStatInfo().action))) {
                StatInfo statInfo = parseShareInfo.getStatInfo();
                statInfo.action = "btn_share";
                parseShareInfo.setStatInfo(statInfo);
            }
            BrivoViaClientApplication.getInstance().getEventCenter().post(EventType.WEBVIEW_EVENT_SET_SHARE_INFO, parseShareInfo, 3, webView);
        }
    }

    /**
     * Share fields come from "shareInfo", falling back to "shareText". Returns null when neither
     * exists. Each listed field is copied as a named parameter.
     */
    private static ShareParameter parseShareInfo(JSONObject jSONObject) {
        JSONObject jsonObjectValue = IoUtils.getJSONObject(jSONObject, "shareInfo");
        if (jsonObjectValue == null) {
            jsonObjectValue = IoUtils.getJSONObject(jSONObject, "shareText");
        }
        if (jsonObjectValue == null) {
            return null;
        }
        String stringValue = IoUtils.getString(jsonObjectValue, "title");
        String stringValue2 = IoUtils.getString(jsonObjectValue, "content");
        String stringValue3 = IoUtils.getString(jsonObjectValue, "shareUrl");
        String stringValue4 = IoUtils.getString(jsonObjectValue, "imgUrl");
        String stringValue5 = IoUtils.getString(jsonObjectValue, "iconUrl");
        String stringValue6 = IoUtils.getString(jsonObjectValue, "adWord");
        String stringValue7 = IoUtils.getString(jsonObjectValue, "adUrl");
        String stringValue8 = IoUtils.getString(jsonObjectValue, "platform");
        String stringValue9 = IoUtils.getString(jsonObjectValue, "from");
        ShareParameter shareParameter = new ShareParameter();
        shareParameter.putParam("title", stringValue);
        shareParameter.putParam("content", stringValue2);
        shareParameter.putParam("shareUrl", stringValue3);
        shareParameter.putParam("imgUrl", stringValue4);
        shareParameter.putParam("iconUrl", stringValue5);
        shareParameter.putParam("adWord", stringValue6);
        shareParameter.putParam("adUrl", stringValue7);
        shareParameter.putParam("platform", stringValue8);
        shareParameter.putParam("from", stringValue9);
        // "statInfo" may be an object or an array, in which case its first element is used.
        // Missing stat fields become empty strings.
        Object objectValue = IoUtils.opt(jSONObject, "statInfo");
        if (objectValue != null) {
            JSONObject jSONObject2 = null;
            if (objectValue instanceof JSONObject) {
                jSONObject2 = (JSONObject) objectValue;
            } else if (objectValue instanceof JSONArray) {
                jSONObject2 = ((JSONArray) objectValue).optJSONObject(0);
            }
            if (jSONObject2 != null) {
                StatInfo statInfo = new StatInfo();
                statInfo.action = jSONObject2.optString("action");
                statInfo.a1 = jSONObject2.optString("a1");
                statInfo.a2 = jSONObject2.optString("a2");
                statInfo.a3 = jSONObject2.optString("a3");
                if (statInfo.action == null) {
                    statInfo.action = "";
                }
                if (statInfo.a1 == null) {
                    statInfo.a1 = "";
                }
                if (statInfo.a2 == null) {
                    statInfo.a2 = "";
                }
                if (statInfo.a3 == null) {
                    statInfo.a3 = "";
                }
                shareParameter.setStatInfo(statInfo);
            }
            // The auto-share flag is read from the top-level "disabled" field, and only when some
            // statInfo value is present.
            shareParameter.setAutoShare(IoUtils.getBoolean(jSONObject, "disabled"));
        }
        return shareParameter;
    }

    public static void setFavoriteInfo(WebView webView, JSONObject jSONObject) {
        StatItem parseFavoriteInfo = parseFavoriteInfo(jSONObject);
        if (parseFavoriteInfo != null) {
            BrivoViaClientApplication.getInstance().getEventCenter().post(EventType.WEBVIEW_EVENT_SET_FAVORITE_INFO, parseFavoriteInfo, 3, webView);
        }
    }

    /**
     * Builds a favorite item from "favoriteInfo" fields and returns null when that object is
     * missing. Stat info follows the same object-or-first-array-element rule as parseShareInfo.
     */
    private static StatItem parseFavoriteInfo(JSONObject jSONObject) {
        JSONObject jsonObjectValue = IoUtils.getJSONObject(jSONObject, "favoriteInfo");
        if (jsonObjectValue == null) {
            return null;
        }
        Object objectValue = IoUtils.opt(jSONObject, "statInfo");
        String stringValue = IoUtils.getString(jsonObjectValue, "title");
        String stringValue2 = IoUtils.getString(jsonObjectValue, "gameId");
        String stringValue3 = IoUtils.getString(jsonObjectValue, "gameName");
        String stringValue4 = IoUtils.getString(jsonObjectValue, "url");
        String stringValue5 = IoUtils.getString(jsonObjectValue, "logo");
        StatItem statItem = new StatItem(stringValue, stringValue2, stringValue3, stringValue4, stringValue5);
        if (objectValue != null) {
            JSONObject jSONObject2 = null;
            if (objectValue instanceof JSONObject) {
                jSONObject2 = (JSONObject) objectValue;
            } else if (objectValue instanceof JSONArray) {
                jSONObject2 = ((JSONArray) objectValue).optJSONObject(0);
            }
            if (jSONObject2 != null) {
                StatInfo statInfo = new StatInfo();
                statInfo.action = jSONObject2.optString("action");
                statInfo.a1 = jSONObject2.optString("a1");
                statInfo.a2 = jSONObject2.optString("a2");
                statInfo.a3 = jSONObject2.optString("a3");
                if (statInfo.action == null) {
                    statInfo.action = "";
                }
                if (statInfo.a1 == null) {
                    statInfo.a1 = "";
                }
                if (statInfo.a2 == null) {
                    statInfo.a2 = "";
                }
                if (statInfo.a3 == null) {
                    statInfo.a3 = "";
                }
                statItem.setStatInfo(statInfo);
            }
        }
        return statItem;
    }

    /**
     * Hands the URL to the system-download path, then records "btn_downapk" with a1 taken from the
     * request's statInfo.
     */
    public static void downloadBySystem(WebView webView, JSONObject jSONObject) {
        String str = IoUtils.getString(jSONObject, "url");
        SplashManager.openDownloadUrl(BrivoViaClientApplication.getInstance(), str);
        String stringValue = IoUtils.getString(IoUtils.getJSONObject(jSONObject, "statInfo"), "a1");
        StatManager.getInstance().addStat("btn_downapk", stringValue, null, null);
    }

    /**
     * -1 marks an unset preference, and in that case the id bundled in the app resources is
     * returned instead.
     */
    public static String getActivityId() {
        int i = BrivoViaClientApplication.getInstance().getPrefs().getInt(PrefKeys.activityId, -1);
        return i == -1 ? BrivoViaClientApplication.getInstance().getResources().getString(R.string.activity_id) : String.valueOf(i);
    }

    /**
     * Only type 1 with parseable "memberInfo" sets z. In that case the member and privilege info
     * requests are sent together, in parallel, with no result listener.
     */
    public static void notifyPrivilegeChanged(WebView webView, JSONObject jSONObject) {
        boolean z = true;
        int intValue = IoUtils.getInt(jSONObject, "type", -1);
        UserCenterInfo userCenterInfo = new UserCenterInfo();
        switch (intValue) {
            case 1:
                UserMemberInfo parseMemberJSON = UserCenterInfo.parseMemberJSON(IoUtils.getJSONObject(jSONObject, "memberInfo"));
                if (parseMemberJSON != null) {
                    parseMemberJSON.status = 1;
                    userCenterInfo.userMemberInfo = parseMemberJSON;
                    break;
                }
                // falls through when no member info could be parsed
            default:
                // Every type other than 1, and type 1 without member info, ends here, so no
                // refresh request is sent.
                z = false;
                break;
        }
        if (z) {
            ArrayList arrayList = new ArrayList();
            arrayList.add(RequestBuilder.buildRequest(RequestType.GET_USER_MEMBER_INFO, null, null));
            arrayList.add(RequestBuilder.buildRequest(RequestType.GET_USER_PRIVILEGE_INFO, null, null));
            Request request = RequestFactory.createCombineFromInfosRequest(arrayList, "parallel");
            BrivoViaClientApplication.getInstance().getRequestSender().execute(request, null);
        }
    }
}
