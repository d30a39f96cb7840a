/*
 * Reshapes the request's gameInfo value with the BrivoViaClientJSBridge builders and always
 * reports success to the JS callback. A single object goes through buildGameInfo, while an array
 * goes through buildGameInfoArray and is collected into a new JSONArray.
 */
package cn.brivovia.game9.api.bridge;

import android.webkit.WebView;

import cn.brivovia.game9.biz.base.browser.BrowserTab;
import cn.brivovia.game9.lib.util.IoUtils;

import org.json.JSONArray;
import org.json.JSONObject;

final class GameInfoCallbackTask implements Runnable {
    final JSONObject request;
    final WebView webView;

    GameInfoCallbackTask(JSONObject request2, WebView webView2) {
        this.request = request2;
        this.webView = webView2;
    }

    @Override
    public void run() {
        String callbackId = IoUtils.getString(this.request, "callbackId");
        Object jsonData = null;
        Object obj = IoUtils.opt(this.request, "gameInfo");
        // If gameInfo is missing, or is neither an object nor an array, jsonData stays null and
        // the callback still reports success.
        if (obj != null) {
            if (obj instanceof JSONObject) {
                jsonData = BrivoViaClientJSBridge.buildGameInfo((JSONObject) obj);
            } else if (obj instanceof JSONArray) {
                JSONArray jsonArray = (JSONArray) obj;
                jsonData = new JSONArray();
                JSONObject[] items = BrivoViaClientJSBridge.buildGameInfoArray(jsonArray);
                // A null result from buildGameInfoArray gives an empty array rather than null.
                if (items != null) {
                    for (int i = 0; i < items.length; i++) {
                        ((JSONArray) jsonData).put(items[i]);
                    }
                }
            }
        }
        BrivoViaClientJSBridge.callbackJS((BrowserTab) this.webView, callbackId, true, "", jsonData);
    }
}
