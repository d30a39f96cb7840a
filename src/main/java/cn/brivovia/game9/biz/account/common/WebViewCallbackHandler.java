/*
 * A bridge handler that keeps the WebView and callback id it was built with. It passes them,
 * together with each response, to handleWebResponse.
 */
package cn.brivovia.game9.biz.account.common;

import android.webkit.WebView;

import cn.brivovia.game9.biz.account.login2.LoginRequest;

import org.json.JSONObject;

public abstract class WebViewCallbackHandler extends BridgeHandler {

    private WebView webView;
    private String callbackId;

    /**
     * The owner goes to BridgeHandler, and the view and callback id are kept here for every later
     * response.
     */
    protected WebViewCallbackHandler(WebView webView, String callbackId,LoginRequest owner) {
        super(owner);
        this.webView = webView;
        this.callbackId = callbackId;

    }

    @Override
    public void onResponse(boolean success, String message, JSONObject data) {
        handleWebResponse(webView,callbackId,success,message,data);
    }

    public abstract void handleWebResponse(WebView webView, String callbackId, boolean success, String message, JSONObject data);
}
