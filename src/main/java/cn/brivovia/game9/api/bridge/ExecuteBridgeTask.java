/*
 * Forwards a JS bridge request to BridgeDispatcher.syncGiftBook after IoUtils.put sets its sync
 * type key to 0, on whatever thread runs this task.
 */
package cn.brivovia.game9.api.bridge;

import android.webkit.WebView;

import cn.brivovia.game9.api.bridge.gift.BridgeDispatcher;
import cn.brivovia.game9.api.bridge.gift.SyncGiftBookRequest;
import cn.brivovia.game9.lib.util.IoUtils;

import org.json.JSONObject;

final class ExecuteBridgeTask implements Runnable {
    final JSONObject request;
    final WebView webView;

    ExecuteBridgeTask(JSONObject request2, WebView webView2) {
        this.request = request2;
        this.webView = webView2;
    }

    @Override // java.lang.Runnable
    public void run() {
        IoUtils.put(this.request, SyncGiftBookRequest.syncTypeKey, 0);
        BridgeDispatcher.syncGiftBook(this.webView, this.request);
    }
}
