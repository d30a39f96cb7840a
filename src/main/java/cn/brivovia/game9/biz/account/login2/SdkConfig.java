/*
 * Holds one static JSONObject that starts null. setConfig replaces it and rejects null with a
 * NullPointerException, so once set it stays non-null.
 */
package cn.brivovia.game9.biz.account.login2;

import org.json.JSONObject;

/**
 * SDK client config
 *
 */
public class SdkConfig {
    private static JSONObject config;

    static {
        config = null;
    }

    public static void setConfig(JSONObject newConfig) {
        if (newConfig == null) {
            throw new NullPointerException("sdk client config can't be NULL");
        }
        config = newConfig;
    }
}
