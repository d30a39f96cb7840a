/*
 * Saves, loads and clears one Sina Weibo access token in the private preferences file
 * sina_weibo_token, storing only the token string and its expiry time. Each method does nothing,
 * or returns an empty token, when the context is null.
 */
package cn.brivovia.game9.biz.weibo;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the Sina Weibo access token of the share channel in its own preferences file.
 */
public class SinaTokenStore {
    private static final String PREFS_NAME = "sina_weibo_token";
    private static final String KEY_TOKEN = "access_token";
    private static final String KEY_EXPIRES = "expires_time";

    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        if (context == null || token == null) {
            return;
        }
        // commit writes synchronously, so a readAccessToken right after this call sees the new
        // values.
        getPrefs(context).edit()
                .putString(KEY_TOKEN, token.getToken())
                .putLong(KEY_EXPIRES, token.getExpiresTime())
                .commit();
    }

    /**
     * Never null: without a stored token the result is an empty, invalid one.
     */
    public static Oauth2AccessToken readAccessToken(Context context) {
        Oauth2AccessToken token = new Oauth2AccessToken();
        if (context != null) {
            SharedPreferences prefs = getPrefs(context);
            // The defaults, no token and expiry 0, are what give the empty result when nothing was
            // written.
            token.setToken(prefs.getString(KEY_TOKEN, ""));
            token.setExpiresTime(prefs.getLong(KEY_EXPIRES, 0));
        }
        return token;
    }

    public static void clear(Context context) {
        if (context != null) {
            // clear removes every key in this preferences file, not just the two token keys.
            getPrefs(context).edit().clear().commit();
        }
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
