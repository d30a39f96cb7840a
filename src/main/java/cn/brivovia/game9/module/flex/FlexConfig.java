/*
 * Holds remote parameters as string key/value pairs and answers typed lookups for them. load
 * merges a JSON object into a process-wide map. Every getter goes through getRawValue: in the main
 * process it asks the back process over IPC, and elsewhere it reads the map. When the IPC proxy is
 * missing or throws, or the map is still empty, the lookup scans the JSON array last saved in
 * shared preferences. The map and every lookup share one lock, so a merge and a read never
 * interleave.
 */
package cn.brivovia.game9.module.flex;

import android.content.SharedPreferences;
import android.os.RemoteException;
import android.text.TextUtils;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.module.ipc.IBackProcProxy;
import cn.brivovia.game9.module.ipc.IpcBridge;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlexConfig {
    /**
     * Raw map of key to string value, filled only by load; being empty is what sends local lookups
     * to the preference fallback.
     */
    private static HashMap cache = new HashMap(0);
    private final static Object lock = new Object();

    public static void load(JSONObject objectValue) {
        try {
            synchronized (lock) {
                Iterator keys = objectValue.keys();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    // getString turns each value into its string form. Entries are added or
                    // overwritten but never removed, and an exception stops the merge with earlier
                    // entries already kept.
                    String value = objectValue.getString(key);
                    cache.put(key, value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String getRawValue(String key) {
        return getRawValue(key, BrivoViaClientApplication.getInstance().isMainProcess());
    }

    /** The value this process holds itself: the back process's answer to the main process. */
    public static String getLocal(String key) {
        return getRawValue(key, false);
    }

    private static String getRawValue(String key, boolean viaBackProcess) {
        String value = null;
        synchronized (lock) {
            boolean memoryCacheAvailable = true;
            BrivoViaClientApplication application = BrivoViaClientApplication.getInstance();
            // The lock stays held across the IPC call, so concurrent lookups in this process run
            // one at a time. A null answer without an exception is returned as is, with no
            // preference fallback.
            if (viaBackProcess) {
                IBackProcProxy backProcProxy = IpcBridge.getBackProcProxy();
                if (backProcProxy != null) {
                    try {
                        value = backProcProxy.fetchString(key);
                    } catch (RemoteException e) {
                        Logger.error(e);
                        value = null;
                        memoryCacheAvailable = false;
                    }
                } else {
                    memoryCacheAvailable = false;
                }
            } else {
                // B 进程优先从内存中获取
                value = (String) cache.get(key);
                // Falls back only when the map holds nothing at all; a key missing from a filled
                // map gives null.
                if (cache.size() == 0) {
                    memoryCacheAvailable = false;
                }
            }

            if (!memoryCacheAvailable) {
                // 回退到本地保存的参数
                SharedPreferences prefs = application.getPrefs();
                // The stored form is an array of objects with key and value fields, e.g. [{key:a,
                // value:1}] gives 1 for key a. The first match wins, and malformed JSON ends the
                // scan with value unchanged.
                String configStr = prefs.getString("pref_flex_client_param", "[]");
                try {
                    JSONArray array = new JSONArray(configStr);
                    for (int i = 0, size = array.length(); i < size; i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        if (key.equals(jsonObject.getString("key"))) {
                            value = jsonObject.getString("value");
                            return value;
                        }
                    }
                } catch (JSONException e) {
                    // ignore it
                }
                Logger.debug("Flex#get flex fail, key: " + key);
            }
        }

        return value;
    }

    public static String getStringOrDefault(String key, String defaultValue) {
        // Both null and the empty string yield defaultValue.
        String value = getRawValue(key);
        if (TextUtils.isEmpty(value)) {
            value = defaultValue;
        }

        return value;
    }

    public static String getString2(String key) {
        return getRawValue(key);
    }

    public static int getInt(String key, int defaultValue) {
        String value = getRawValue(key);
        if (value != null) {
            try {
                // Parsing as a double first accepts decimal text and truncates toward zero, e.g.
                // 3.9 becomes 3 and -3.9 becomes -3; non-numeric text keeps defaultValue.
                defaultValue = (int) Double.parseDouble(value);
            } catch (NumberFormatException e) {
                Logger.warn("Flex#could not format the value to int# key: %s, exception: %s", key, e);
            }
        }
        return defaultValue;
    }

    public static long getLong(String key, long longValue) {
        String value = getRawValue(key);
        if (value != null) {
            try {
                // Uses the same double-then-cast parsing as getInt, so 12.7 gives 12.
                longValue = (long) Double.parseDouble(value);
            } catch (NumberFormatException e) {
                Logger.warn("#Flex#could not format the value to int# key: %s, exception: %s", key, e);
            }
        }
        return longValue;
    }
}
