/*
 * Passes the web view and the JS bridge request, unchanged, to BridgeDispatcher.syncGiftGot. Note
 * that the constructor takes the view first.
 */
package cn.brivovia.game9.api.bridge;

import android.webkit.WebView;

import cn.brivovia.game9.api.bridge.gift.BridgeDispatcher;

import org.json.JSONObject;

final class ForwardBridgeTask implements Runnable {
    final JSONObject request;
    final WebView webView;

    ForwardBridgeTask(WebView webView2, JSONObject request2) {
        this.webView = webView2;
        this.request = request2;
    }

    @Override // java.lang.Runnable
    public void run() {
        BridgeDispatcher.syncGiftGot(this.webView, this.request);
    }
}
