/*
 * Null-tolerant wrappers over org.json opt reads.
 */
package cn.brivovia.game9.biz.account.login.validation;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON reads that accept a null object and give the default.
 */
public class JsonUtils {

    public static String optString(JSONObject json, String key, String def) {
        // A present key with a null object still returns def only when the key is missing or holds
        // null.
        return json == null ? def : json.optString(key, def);
    }

    public static int optInt(JSONObject json, String key, int def) {
        return json == null ? def : json.optInt(key, def);
    }

    public static JSONArray optArray(JSONObject json, String key, JSONArray def) {
        // A key holding something other than an array, such as a string, also gives def.
        JSONArray array = json == null ? null : json.optJSONArray(key);
        return array == null ? def : array;
    }
}
