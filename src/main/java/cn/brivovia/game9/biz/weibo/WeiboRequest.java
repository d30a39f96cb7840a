package cn.brivovia.game9.biz.weibo;

import android.text.TextUtils;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;
import com.sina.weibo.sdk.utils.LogUtil;

import cn.brivovia.game9.module.log.Logger;

/**
 * 封装了"access_token"参数的请求,所有请求都需要继承该类.
 */
public abstract class WeiboRequest {
    private static final String TAG = WeiboRequest.class.getName();
    protected Oauth2AccessToken accessToken;

    /**
     * The token may be null here; sendRequest then refuses every request.
     */
    public WeiboRequest(Oauth2AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * 发送一个请求,这个方法是异步的
     * 
     * @param url a url to request
     * @param params parameters of the request
     * @param httpMethod http request method ('POST' or 'GET')
     * @param listener callback of the request
     */
    protected void sendRequest(String url, WeiboParameters params, String httpMethod, RequestListener listener) {
        // Any null or empty argument drops the request with only a log line, and the listener is
        // never called.
        if (accessToken != null && !TextUtils.isEmpty(url) && params != null && !TextUtils.isEmpty(httpMethod) && listener != null) {
            // Adds the token to the caller's own params object, so it carries "access_token" after
            // this call.
            params.put("access_token", accessToken.getToken());
            try {
                AsyncWeiboRunner.requestAsync(url, params, httpMethod, listener);
            } catch (Exception e) {
                // A synchronous failure is only logged; the listener is not told.
                Logger.error(e);
            }
        } else {
            LogUtil.e(TAG, "Argument error!");
        }
    }
}
