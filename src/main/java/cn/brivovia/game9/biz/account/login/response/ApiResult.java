/*
 * Immutable result of an account request. It is built by ApiClient through parse from a server
 * body, or directly through create, error and success for local outcomes. Only locally built
 * results lack data. Callers branch on isSuccess and on specific codes.
 */
package cn.brivovia.game9.biz.account.login.response;

import org.json.JSONObject;

/**
 * A reply of the account server, {"code", "msg", "data"}, or a client-side result with a local
 * code (-3 no network, -5 no response). Code 1 is success.
 */
public class ApiResult {
    public static final int SUCCESS = 1;

    private final int code;
    private final String message;
    private final JSONObject data;

    private ApiResult(int code, String message, JSONObject data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    /**
     * Carries no data object, which is how local results differ from parsed server replies.
     */
    public static ApiResult create(int code, String message) {
        return new ApiResult(code, message, null);
    }

    /**
     * A client-side failure with no code of its own (-1).
     */
    public static ApiResult error(String message) {
        return new ApiResult(-1, message, null);
    }

    public static ApiResult success(String message) {
        return new ApiResult(SUCCESS, message, null);
    }

    /**
     * Reads a reply body; one without a numeric code is a missing response (-5).
     */
    static ApiResult parse(String body) {
        try {
            JSONObject json = new JSONObject(body);
            // org.json's getInt throws when "code" is missing or not numeric, which sends the body
            // to the -5 branch. A missing "msg" becomes "". A missing or non-object "data" becomes
            // null.
            return new ApiResult(json.getInt("code"), json.optString("msg", ""), json.optJSONObject("data"));
        } catch (Exception e) {
            // Catches invalid JSON as well as a missing code, so a non-JSON body such as an HTML
            // error page also gives -5.
            return create(-5, "网络没有响应，请稍后再试");
        }
    }

    /**
     * Only code 1 counts as success; every local failure code is negative or 10.
     */
    public boolean isSuccess() {
        return code == SUCCESS;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public JSONObject getData() {
        return data;
    }
}
