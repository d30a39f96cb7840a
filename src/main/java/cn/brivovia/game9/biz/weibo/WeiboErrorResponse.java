/*
 * Parses a Weibo error JSON string into its error, error_code and request fields, and formats them
 * back into one line.
 */
package cn.brivovia.game9.biz.weibo;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiboErrorResponse {
    public String error;

    public String errorCode;

    public String request;

    public static WeiboErrorResponse parse(String jsonString) {
        // Empty or null input gives null. Malformed JSON still returns an object with every field
        // null, while missing keys become empty strings through optString.
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        WeiboErrorResponse errorInfo = new WeiboErrorResponse();

        try {
            JSONObject json = new JSONObject(jsonString);
            errorInfo.error = json.optString("error");
            errorInfo.errorCode = json.optString("error_code");
            errorInfo.request = json.optString("request");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return errorInfo;
    }

    @Override
    public String toString() {
        return "error: " + error + ", error_code: " + errorCode + ", request: " + request;
    }
}
