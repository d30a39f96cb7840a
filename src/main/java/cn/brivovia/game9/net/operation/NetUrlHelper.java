package cn.brivovia.game9.net.operation;

import android.content.Context;

import cn.brivovia.game9.R;
import cn.brivovia.game9.biz.util.GameUtil;
import cn.brivovia.game9.biz.util.PackageUtil;
import cn.brivovia.game9.net.dns.ApiHost;
import cn.brivovia.game9.net.model.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the URLs, request bodies and combine items of the operations. The client values of the
 * body are read once and kept until reset().
 */
public final class NetUrlHelper {

    private static String caller;
    private static String version;
    private static String uuid;
    private static String channel;
    private static String templateVersion;

    private NetUrlHelper() {
    }

    /**
     * The path on the default (biz) API host.
     */
    public static String getUrl(String path) {
        return getUrl(path, 0);
    }

    /**
     * The path on the API host of the given type (ApiHost: 0 biz, 1 sys, 2 log, 3 notify, 4 stat,
     * 5 check).
     */
    public static String getUrl(String path, int hostType) {
        return ApiHost.getInstance().getHostByType(hostType) + path;
    }

    /**
     * Forgets the client values so that the next body reads them again.
     */
    public static synchronized void reset() {
        caller = null;
        version = null;
        uuid = null;
        channel = null;
        templateVersion = null;
    }

    /**
     * A body with the client values and an empty "ex" object for extras.
     */
    public static synchronized RequestBody createRequestBody(Context context) {
        if (caller == null) {
            caller = context.getString(R.string.server_app_name);
            version = PackageUtil.getVersionName(context);
            uuid = String.valueOf(GameUtil.getClientKey(context));
            channel = String.valueOf(GameUtil.getChannelId(context));
            templateVersion = String.valueOf(GameUtil.loadTemplateVersion(context));
        }
        try {
            RequestBody body = new RequestBody(caller, "android", version, uuid, channel, templateVersion);
            body.setExtra(new JSONObject());
            return body;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * One item of a combine call; the reply holds its answer under the alias. Null params or page
     * are left out.
     */
    public static JSONObject buildRequest(String alias, String uri, JSONObject params, JSONObject page)
            throws JSONException {
        JSONObject item = new JSONObject();
        item.put("alias", alias);
        item.put("uri", uri);
        item.put("params", params);
        item.put("page", page);
        return item;
    }

    public static JSONObject buildPage(int page, int size, String order) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("page", page);
        json.put("size", size);
        json.put("order", order);
        return json;
    }
}
