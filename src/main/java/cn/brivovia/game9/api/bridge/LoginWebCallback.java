/*
 * Login callback handler that forwards the web response straight to the page as a JS bridge
 * callback. It passes the success flag, message and JSON payload, using the web view handed to
 * this method rather than the one given to the constructor.
 */
package cn.brivovia.game9.api.bridge;

import android.webkit.WebView;

import cn.brivovia.game9.biz.account.common.WebViewCallbackHandler;
import cn.brivovia.game9.biz.account.login2.LoginRequest;
import cn.brivovia.game9.biz.base.browser.BrowserTab;

import org.json.JSONObject;

final class LoginWebCallback extends WebViewCallbackHandler {
    LoginWebCallback(WebView webView, String callbackID, LoginRequest loginRequest) {
        super(webView, callbackID, loginRequest);
    }

    @Override
    public void handleWebResponse(WebView webView, String callbackID, boolean success, String msg, JSONObject json) {
        BrivoViaClientJSBridge.callbackJS((BrowserTab) webView, callbackID, success, msg, json);
    }
}
