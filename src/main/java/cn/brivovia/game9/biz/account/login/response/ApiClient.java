/*
 * Wraps a service call in the JSON envelope the account server expects, posts it and turns the
 * reply into an ApiResult. Every public entry point funnels into post. post adds the client block
 * from SdkPreference and DeviceInfo, sends it through DnsHttpClient and hands the body to
 * ApiResult.parse. Failures never throw to the caller; they come back as results with local codes.
 */
package cn.brivovia.game9.biz.account.login.response;

import cn.brivovia.game9.biz.account.login.log.AccountLogger;
import cn.brivovia.game9.biz.account.login.pref.SdkPreference;
import cn.brivovia.game9.biz.account.login2.ConfigProvider;
import cn.brivovia.game9.biz.account.login2.DeviceInfo;
import cn.brivovia.game9.biz.account.net.http.DnsHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls one service of the account server: a JSON POST of {"id", "service", "data", "client"}
 * to AccountApi's URL, answered by {"code", "msg", "data"}. A request that cannot be sent or gets
 * no body gives -3.
 */
public class ApiClient {

    /**
     * Static twin of the instance send, which uses the same default server and never flags a
     * changed pack file.
     */
    public static ApiResult call(String method, ConfigProvider data, String token) {
        return send(AccountApi.getInstance(), method, data, false, token);
    }

    public ApiResult send(String method, ConfigProvider data, String token) {
        return send(AccountApi.getInstance(), method, data, false, token);
    }

    /**
     * A null ConfigProvider is sent as a JSON null data value rather than failing.
     */
    public static ApiResult send(AccountApi api, String method, ConfigProvider data, boolean packFileChanged, String token) {
        return post(api, method, data == null ? null : data.getConfig(), packFileChanged, token);
    }

    /**
     * jsonData is the data object as text; a null api means the configured server.
     */
    public static ApiResult request(AccountApi api, String method, String jsonData, String token) {
        JSONObject data;
        try {
            data = new JSONObject(jsonData);
        } catch (JSONException e) {
            // Malformed (or null) jsonData never reaches the network; it returns local code 10.
            return ApiResult.create(10, "请求参数错误");
        }
        return post(api == null ? AccountApi.getInstance() : api, method, data, false, token);
    }

    private static ApiResult post(AccountApi api, String method, JSONObject data, boolean packFileChanged, String token) {
        try {
            JSONObject client = new JSONObject();
            client.put("si", SdkPreference.getSessionId());
            // A null token is sent as an empty string, so the channel key is always present.
            client.put("channel", token == null ? "" : token);
            client.put("packChanged", packFileChanged);
            client.put("model", DeviceInfo.deviceModel);
            client.put("system", DeviceInfo.systemInfo);
            client.put("device", DeviceInfo.deviceInfo);
            JSONObject envelope = new JSONObject();
            // The current time in milliseconds serves as the request id, so two calls in the same
            // millisecond share an id.
            envelope.put("id", System.currentTimeMillis());
            envelope.put("service", method);
            // org.json drops a key put with a Java null, so JSONObject.NULL keeps "data": null in
            // the envelope.
            envelope.put("data", data == null ? JSONObject.NULL : data);
            envelope.put("client", client);

            // The envelope is serialized and posted as UTF-8 bytes. A null return means no body
            // came back.
            byte[] body = new DnsHttpClient().postData(api.getUrl(), envelope.toString().getBytes("UTF-8"));
            if (body == null) {
                return ApiResult.create(-3, "网络错误，请稍后再试");
            }
            // A body that arrives but is not a valid reply becomes -5 in parse, not -3.
            return ApiResult.parse(new String(body, "UTF-8"));
        } catch (Exception e) {
            // Any exception while building, sending or decoding is logged with its stack and
            // turned into the same -3 result as a missing body.
            AccountLogger.error("ApiClient", method, "请求失败", e);
            return ApiResult.create(-3, "网络错误，请稍后再试");
        }
    }
}
