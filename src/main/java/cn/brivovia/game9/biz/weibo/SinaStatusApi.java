/*
 * Builds Weibo statuses calls: update and upload share buildParams for the text and optional
 * position, upload adds the picture, and both pass the URL, parameters and POST to the base
 * WeiboRequest's sendRequest with the caller's listener.
 */
package cn.brivovia.game9.biz.weibo;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

/**
 * Posts a Weibo status, with or without a picture, for the signed-in user.
 */
public class SinaStatusApi extends WeiboRequest {
    /**
     * Both endpoints are appended to this prefix: update.json for text only, upload.json when the
     * pic parameter is present.
     */
    private static final String API_BASE = "https://api.weibo.com/2/statuses/";

    public SinaStatusApi(Oauth2AccessToken accessToken) {
        super(accessToken);
    }

    public void update(String content, String lat, String lon, RequestListener listener) {
        sendRequest(API_BASE + "update.json", buildParams(content, lat, lon), "POST", listener);
    }

    public void upload(String content, Bitmap bitmap, String lat, String lon, RequestListener listener) {
        WeiboParameters params = buildParams(content, lat, lon);
        params.put("pic", bitmap);
        sendRequest(API_BASE + "upload.json", params, "POST", listener);
    }

    private WeiboParameters buildParams(String content, String lat, String lon) {
        WeiboParameters params = new WeiboParameters();
        params.put("status", content);
        // Empty or null coordinates are left out instead of being sent blank; the longitude goes
        // under the key long.
        if (!TextUtils.isEmpty(lat)) {
            params.put("lat", lat);
        }
        if (!TextUtils.isEmpty(lon)) {
            params.put("long", lon);
        }
        return params;
    }
}
