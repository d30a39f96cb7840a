/*
 * Builds a JSON "client" object describing the app and device, and attaches it to request
 * parameters. buildClientInfo assembles the object once per caller kind (native or h5) and keeps
 * it in a static field, so later calls return that same instance. mergeClientInfo copies a
 * caller-supplied client object and fills in only the keys it lacks from the cached object.
 * attachClientInfo reads params.client, merges it and writes the result back under "client".
 */
package cn.brivovia.game9.api.bridge.gift;

import android.content.Context;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.util.GameUtil;
import cn.brivovia.game9.biz.util.PackageUtil;
import cn.brivovia.game9.lib.net.NetworkMonitor;
import cn.brivovia.game9.lib.util.IoUtils;
import cn.brivovia.game9.module.log.Logger;

import java.util.Iterator;

import org.json.JSONObject;

@Deprecated
public class ClientInfo {

    /**
     * Cached object for native callers, and cachedH5Info for h5 callers; each stays null until its
     * first successful build.
     */
    private static JSONObject cachedNativeInfo;

    private static JSONObject cachedH5Info;

    /**
     * 构建 client 信息，按调用方（native / h5）分别缓存
     */
    public static JSONObject buildClientInfo(Context context, boolean isNative) {
        JSONObject client = null;
        // A cache hit returns the shared instance itself, so anything that mutates the returned
        // object changes what every later caller of that kind receives.
        if (isNative && cachedNativeInfo != null) {
            client = cachedNativeInfo;
        } else if (!isNative && cachedH5Info != null) {
            client = cachedH5Info;
        } else {
            try {
                client = new JSONObject();
                client.put("caller", isNative ? "native" : "h5");
                client.put("os", "android");
                client.put("ver", PackageUtil.getVersionName(context));
                client.put("uuid", GameUtil.getClientKey(context));
                client.put("ch", GameUtil.getChannelId(context));
                client.put("tpl_ver", GameUtil.loadTemplateVersion(context));

                JSONObject ex = new JSONObject();

                String imei = GameUtil.getImei(context);
                ex.put("imei", imei == null ? "" : imei);
                ex.put("model", IoUtils.toSafeString(android.os.Build.MODEL));
                ex.put("systemversion", android.os.Build.VERSION.SDK);
                ex.put("network", NetworkMonitor.getNetworkType().getValue());
                ex.put("appName", "jy_gamemanager");
                ex.put("appFlag", "0");
                ex.put("imsi", GameUtil.getSubscriberId2(context));
                client.put("ex", ex);

                // The object is cached only after every put has succeeded; if any step throws, the
                // cache stays null, this call returns null, and the next call tries again.
                if (isNative) {
                    cachedNativeInfo = client;
                } else {
                    cachedH5Info = client;
                }

            } catch (Exception e) {
                Logger.error(e);
                client = null;
            }
        }
        return client;
    }

    private static JSONObject mergeClientInfo(JSONObject innerClient, boolean isNative) {
        JSONObject client = null;
        try {
            JSONObject globalClient = buildClientInfo(BrivoViaClientApplication.getInstance(), isNative);

            if (innerClient != null) {
                // The caller's object is copied by reparsing its string, so neither it nor the
                // cache is changed. The merge is shallow and the caller's keys win: an inner
                // {"ver":"x"} keeps "ver":"x" and gains caller, os, uuid, ch, tpl_ver and ex,
                // while a caller-supplied "ex" replaces the whole nested object.
                client = new JSONObject(innerClient.toString());
                if (globalClient != null) {
                    for (Iterator<String> it = globalClient.keys(); it.hasNext(); ) {
                        String key = it.next();
                        if (key != null && !client.has(key)) {
                            client.put(key, globalClient.get(key));
                        }
                    }
                }
            } else if (globalClient != null) {
                client = new JSONObject(globalClient.toString());
            }

        } catch (Exception e) {
            Logger.error(e);
        }
        return client;
    }

    public static boolean attachClientInfo(JSONObject params, boolean isNative) {
        boolean ret = false;
        if (params != null) {
            try {
                // Returns true only when a merged object was written back; a null params, or a
                // failed build with no inner client, leaves params untouched and returns false.
                JSONObject client = mergeClientInfo(params.optJSONObject("client"), isNative);
                if (client != null) {
                    params.put("client", client);
                    ret = true;
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        }
        return ret;
    }
}
