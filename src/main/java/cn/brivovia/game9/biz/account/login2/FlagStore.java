/*
 * Keeps process-wide boolean flags keyed by string in a static map; keys never set read as false.
 */
package cn.brivovia.game9.biz.account.login2;

import cn.brivovia.game9.biz.account.login.util.StringUtils;

import java.util.concurrent.ConcurrentHashMap;

public class FlagStore {
    private static ConcurrentHashMap flags = new ConcurrentHashMap();

    /**
     * The method and the inner block lock the same class monitor, which is reentrant. An empty key
     * returns false without a lookup.
     */
    public static synchronized boolean isFlag(String key) {
        boolean result = false;
        synchronized (FlagStore.class) {
            if ((StringUtils.isNotEmpty(key)) && (flags.containsKey(key)))
                result = ((Boolean) flags.get(key)).booleanValue();
        }
        return result;
    }

    public static synchronized void setFlag(String key, boolean value) {
        synchronized (FlagStore.class) {
            // ConcurrentHashMap rejects null keys, so a null key throws NullPointerException.
            flags.put(key, Boolean.valueOf(value));
        }
    }
}
