/*
 * Answers the JS bridge with the user's followed games. It reads every InterestedGame from the DAO
 * found through ServiceLocator, skips entries whose gameId is -1, and sends each remaining one as
 * a gameId/packageName object. Any exception while building the array turns the callback into a
 * failure carrying the exception message.
 */
package cn.brivovia.game9.api.bridge;

import android.webkit.WebView;

import cn.brivovia.game9.biz.base.browser.BrowserTab;
import cn.brivovia.game9.model.db.ServiceLocator;
import cn.brivovia.game9.model.db.InterestedGameDao;
import cn.brivovia.game9.model.pojo.InterestedGame;
import cn.brivovia.game9.module.log.Logger;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class FollowAppsTask implements Runnable {
    final JSONObject request;
    final WebView webView;

    FollowAppsTask(JSONObject request2, WebView webView2) {
        this.request = request2;
        this.webView = webView2;
    }

    @Override
    public void run() {
        String msg;
        String callbackId = null;
        JSONArray jarr = null;
        boolean result = true;
        // The list is read outside the try block, so an exception from the DAO escapes run and no
        // callback is sent.
        List<InterestedGame> list = ((InterestedGameDao) ServiceLocator.get(InterestedGameDao.class)).getAllInterestedGames();
        try {
            Logger.debug("%s into getFollowApps", "JSBridge#");
            callbackId = this.request.getString("callbackId");
            jarr = new JSONArray();
            for (InterestedGame gameEntry : list) {
                if (-1 != gameEntry.gameId) {
                    JSONObject json = new JSONObject();
                    json.put("gameId", gameEntry.gameId);
                    json.put("packageName", gameEntry.packageName);
                    jarr.put(json);
                }
            }
            msg = "";
        } catch (Exception ex) {
            msg = ex.getMessage();
            Logger.logException(ex);
            result = false;
        }
        // If callbackId itself failed to parse, it is null here, and the callback is still
        // attempted with result false and a null array.
        BrivoViaClientJSBridge.callbackJS((BrowserTab) this.webView, callbackId, result, msg, jarr);
    }
}
