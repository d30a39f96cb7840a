/*
 * Static helpers for sharing and for game data kept as JSON strings in the application's
 * preferences. Most stand alone; shareByPlatform ties the share classes together, choosing
 * plain-text sharing when the flex share configuration is invalid, a ShareAction from
 * ChannelFactory when the requested platform is in the configured list, and the share dialog
 * otherwise. App ids and secrets can be overridden per channel from the same flex configuration.
 */
package cn.brivovia.game9.biz.share2;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import cn.brivovia.game9.api.bridge.gift.BridgeDispatcher;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.share.ChannelFactory;
import cn.brivovia.game9.biz.share.ShareDialog;
import cn.brivovia.game9.biz.share.ShareType;
import cn.brivovia.game9.biz.share3.GenericShare;
import cn.brivovia.game9.biz.util.GameUtil;
import cn.brivovia.game9.lib.util.BitmapUtils;
import cn.brivovia.game9.module.log.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 分享相关的一些通用方法
 * 
 * 
 */
public class ShareUtils {

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public static int getBitmapByteSize(Bitmap bitmap) {
        // getByteCount exists only from API 12, so earlier versions use row bytes times height,
        // which gives the same figure: a 100 by 50 ARGB_8888 bitmap has 400 row bytes, so 20000.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
            return bitmap.getRowBytes() * bitmap.getHeight();
        } else {
            return bitmap.getByteCount();
        }
    }

    /***
     * 将Bitmap存入到图片目录下的share目录，返回图片的绝对路径
     * 
     * @param context
     * @param bitmap
     * @return
     */
    public static String saveBitmapToShareDir(Context context, Bitmap bitmap) {
        File imageDir = GameUtil.getImageDir(BrivoViaClientApplication.getInstance());
        // The path looks like <image dir>/share/share<millis>.png; the share folder is created
        // first so the save has a directory to write into.
        String path = String.format("%1$s/share/share%2$s.png", imageDir.getAbsolutePath(), String.valueOf(System.currentTimeMillis()));
        new File(imageDir.getAbsolutePath() + "/share").mkdirs();
        BitmapUtils.saveBitmap(bitmap, path);
        return path;
    }

    /**
     * 获取连接wifi后的ip地址
     * 
     * @param context
     * @return
     */
    public static String getWifiIpAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
        String ip = (ipAddress & 0xFF) + "." + ((ipAddress >> 8) & 0xFF) + "." + ((ipAddress >> 16) & 0xFF) + "." + (ipAddress >> 24 & 0xFF);
        return ip;
    }

    /**
     * 获取最后已知的位置, 失败时返回null
     * 
     * @return lastKnownLocation
     */
    public static Location getLastKnownLocation(Context c) {
        Location lastKnownLocation = null;
        // Any exception from the lookup, for example a SecurityException without location
        // permission, is swallowed and null is returned.
        try {

            // Query for the best Provider given our Criteria
            LocationManager lm = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
            // Coarse accuracy with cost allowed and high power accepted keeps the criteria loose,
            // and getBestProvider is asked only for enabled providers.
            Criteria config = new Criteria();
            config.setAccuracy(Criteria.ACCURACY_COARSE);
            config.setAltitudeRequired(false);
            config.setBearingRequired(false);
            config.setCostAllowed(true);
            config.setPowerRequirement(Criteria.POWER_HIGH);
            config.setSpeedRequired(false);
            // 寻找最佳提供者标志
            String currentProvider = lm.getBestProvider(config, true);
            Log.d("Location", "currentProvider: " + currentProvider);
            // 获取最后所知道的位置
            lastKnownLocation = lm.getLastKnownLocation(currentProvider);
        } catch (Exception e) {
        }
        return lastKnownLocation;
    }

    /**
     * 读出输入流中内容的字符串
     * 
     * @param input
     * @return
     * @throws IOException
     */
    public static String readStreamToString(InputStream input) throws IOException {
        StringBuilder sb = new StringBuilder();
        // readLine drops line terminators, so input "a\nb" yields "ab"; text is decoded with the
        // platform default charset. The stream is closed only when reading finishes without an
        // exception.
        BufferedReader br = new BufferedReader(new InputStreamReader(input), 1000);
        String line = br.readLine();
        while (line != null) {
            sb.append(line);
            line = br.readLine();
        }
        input.close();
        return sb.toString();
    }

    /**
     * 获得随机的数字+字母组合
     * 
     * @return
     */
    public static String generateRandomString() {
        StringBuffer buffer = new StringBuffer();
        // Runs for i from 1 to 11, giving 11 characters; each uses the current time plus i, and
        // the remainder mod 3 picks the branch, uppercase letters coming from now mod 26 plus 65
        // and lowercase from now mod 26 plus 97.
        for (int i = 1; i < 12; i++) {
            long now = System.currentTimeMillis() + i;
            if (now % 3L == 0L)
                buffer.append((char) (int) now % 9);
            else if (now % 3L == 1L)
                buffer.append((char) (int) (now % 26L + 65L));
            else
                buffer.append((char) (int) (now % 26L + 97L));
        }
        return buffer.toString();
    }

    private static String lastValue = null;

    /**
     * 获取appSecret
     * 
     * @param flexKey
     *            flex中存储的key
     * @param appSecret
     * @return 分享前最新的appSecret
     */
    public static String getAppSecret(String flexKey, String appSecret) {
        // A non-empty appSecret in the flex entry for flexKey overrides the argument; whichever
        // wins is then Base64-decoded, so both must be stored encoded. optString gives an empty
        // string for a missing field, which keeps the argument.
        Object configInfo = ShareParameter.getFlexParam(flexKey);
        if (configInfo != null && configInfo instanceof JSONObject) {
            JSONObject info = (JSONObject) (configInfo);
            String secret = info.optString("appSecret");
            if (!TextUtils.isEmpty(secret)) {
                appSecret = secret;
            }
        }
        appSecret = GameUtil.decodeBase64(appSecret, Base64.NO_WRAP);

        return appSecret;
    }

    /***
     * 获取appId<br>
     * 
     * @param flexKey
     *            flex中存储的key
     * @param appId
     * @return 分享前最新的appId
     */
    public static String getAppId(String flexKey, String appId) {

        // Same override rule as getAppSecret, but the id is returned without decoding.
        Object configInfo = ShareParameter.getFlexParam(flexKey);
        if (configInfo != null && configInfo instanceof JSONObject) {
            JSONObject info = (JSONObject) (configInfo);
            String id = info.optString("appId");
            if (!TextUtils.isEmpty(id)) {
                appId = id;
            }
        }
        return appId;
    }

    /***
     * 从保存的gameId信息中移除key
     * 
     * @param key
     */
    public static void removeGameIdInfo(String key) {
        BrivoViaClientApplication app = BrivoViaClientApplication.getInstance();
        try {
            // A missing preference is read as an empty object; the edit is committed
            // synchronously, and stored text that fails to parse leaves the preference untouched.
            JSONObject json = new JSONObject(app.getPrefs().getString("pref_game_id_info", "{}"));
            json.remove(key);
            app.getPrefs().edit().putString("pref_game_id_info", json.toString()).commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static JSONObject getGameIdInfo() {
        BrivoViaClientApplication app = BrivoViaClientApplication.getInstance();
        // Unlike removeGameIdInfo, a missing or unparsable value gives null rather than an empty
        // object.
        String jsonStr = app.getPrefs().getString("pref_game_id_info", "");
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                return new JSONObject(jsonStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 删除缓存中对应gameId的游戏数据
     * 
     * @param app
     * @param gameId
     */
    public static void removeGameById(BrivoViaClientApplication app, int gameId) {
        // Ids are stored as string keys; click records and game info are cleared only when the
        // game is present.
        String gameIdStr = String.valueOf(gameId);
        if (getGameInfo(app).has(gameIdStr)) {
            app.removeStrategiesClicked(gameIdStr);
            app.removeGiftClicked(gameIdStr);
            removeGameInfo(app, gameIdStr);
        }
    }

    /**
     * 获取缓存中最后一次获取游戏信息的时间
     * 
     * @param app
     */
    public static long getGameInfoUpdateTime(BrivoViaClientApplication app) {
        // 0 when no update time has been saved.
        return app.getPrefs().getLong("update_game_info_last_time", 0L);
    }

    /***
     * 读取本地保存的游戏信息列表
     * 
     * @param app
     * @return
     */
    public static JSONObject getGameInfo(BrivoViaClientApplication app) {
        // A missing preference yields an empty object, but stored text that fails to parse yields
        // null.
        String jsonStr = app.getPrefs().getString("pref_game_info", null);
        JSONObject json = null;
        if (jsonStr != null) {
            try {
                json = new JSONObject(jsonStr);
            } catch (Exception e) {
                Logger.logError("Pkg#getGameInfo JSONException:" + e);
            }
        } else {
            json = new JSONObject();
        }
        return json;

    }

    /**
     * 移除游戏信息中的某个应用
     * 
     * @param app
     * @param gameId
     */
    public static void removeGameInfo(BrivoViaClientApplication app, String gameId) {
        // Reads, edits and rewrites the whole stored object in one commit.
        JSONObject json = getGameInfo(app);
        json.remove(gameId);
        saveGameInfo(app, json.toString());
    }

    public static void saveGameInfo(BrivoViaClientApplication app, String json) {
        app.getPrefs().edit().putString("pref_game_info", json).commit();
    }

    /***
     * 按指定平台进行分享.<br>
     * flex未配置时直接分享文本; 平台在flex列表中时直接分享, 否则弹出分享对话框.
     */
    @SuppressWarnings("boxing")
    public static void shareByPlatform(Activity activity, ShareParameter param) {
        // A null parameter does nothing.
        if (param != null) {
            if (param.getParams() != null) {
                Logger.logDebug("ShareParameter" + ": %s", param.getParams().toString());
            }
            // Without a valid flex list the share falls back to plain text with resolved URLs, and
            // it is reported only when shareText returns true.
            if (!ShareParameter.isFlexConfigValid()) {
                if (GameUtil.shareText(activity, GenericShare.resolveShareUrls(param))) {
                    BridgeDispatcher.sendInterestMessage(true, "share");
                }
                return;
            }

            // The platform parameter picks the channel; an empty one goes straight to the dialog.
            String shareTag = (String) param.getParam("platform");

            if (!TextUtils.isEmpty(shareTag)) {
                JSONArray list = (JSONArray) ShareParameter.getFlexParam("list");
                boolean shareWithoutDialog = false;
                for (int i = 0, count = list.length(); i < count; i++) {
                    String tag = list.optString(i);
                    if (shareTag.equals(tag)) {
                        // The action shares with an adapter callback that retries on reject.
                        // shareWithoutDialog is set whatever share returns, so a refused share,
                        // for example with no network, does not fall back to the dialog.
                        final ShareAction share = ChannelFactory.createChannel(activity, param, shareTag, ShareType.GAME);
                        share.share(new ShareCallbackAdapter(share));
                        shareWithoutDialog = true;
                        break;
                    }
                }

                if (shareWithoutDialog) {
                    return;
                }
            }
            ShareDialog dialog = new ShareDialog(activity, param);
            try {
                // An exception from show is logged rather than passed to the caller.
                dialog.show();
            } catch (Exception e) {
                Logger.logException(e);
            }

        }
    }

}
