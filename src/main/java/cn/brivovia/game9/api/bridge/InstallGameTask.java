/*
 * Answers the JS bridge with the installed games that IoUtils.getInstalledGames returns. Each item
 * with a positive gameId becomes a gameId/packageName object in the callback array. Exceptions
 * while building the array are reported as a failed callback with the exception message.
 */
package cn.brivovia.game9.api.bridge;

import android.webkit.WebView;

import cn.brivovia.game9.biz.base.browser.BrowserTab;
import cn.brivovia.game9.lib.util.IoUtils;
import cn.brivovia.game9.lib.util.InstalledGameItem;
import cn.brivovia.game9.module.log.Logger;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class InstallGameTask implements Runnable {
    final JSONObject request;
    final WebView webView;

    InstallGameTask(JSONObject request2, WebView webView2) {
        this.request = request2;
        this.webView = webView2;
    }

    @Override
    public void run() {
        String msg;
        String callbackId = null;
        JSONArray jarr = null;
        boolean result = true;
        // The list is fetched outside the try block, so an exception here escapes run and no
        // callback is sent.
        List<InstalledGameItem> list = IoUtils.getInstalledGames();
        try {
            Logger.debug("%s into getInstallGame", "JSBridge#");
            callbackId = this.request.getString("callbackId");
            jarr = new JSONArray();
            for (InstalledGameItem gameInfo : list) {
                // Only positive ids pass, so 0 and negative ids are dropped. This is stricter than
                // the -1 check in FollowAppsTask.
                if (gameInfo.info.gameId > 0) {
                    JSONObject json = new JSONObject();
                    json.put("gameId", gameInfo.info.gameId);
                    json.put("packageName", gameInfo.info.packageName);
                    jarr.put(json);
                }
            }
            msg = "";
        } catch (Exception ex) {
            msg = ex.getMessage();
            Logger.logException(ex);
            result = false;
        }
        BrivoViaClientJSBridge.callbackJS((BrowserTab) this.webView, callbackId, result, msg, jarr);
    }
}
