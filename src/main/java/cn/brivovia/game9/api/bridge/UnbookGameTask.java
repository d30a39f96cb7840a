/*
 * Handles an unbook request from the JS bridge. It reads callbackId, statInfo, the game id and the
 * package name, and does nothing unless the id is positive. For a logged-in user,
 * checkFollowOnServer is called with an UnbookGameCallback that reports the result. Otherwise the
 * local follow state is updated, a toast is shown and success is reported at once.
 */
package cn.brivovia.game9.api.bridge;

import android.webkit.WebView;

import cn.brivovia.game9.biz.download.impl.InterestedGameManager;
import cn.brivovia.game9.biz.stat.StatHelper;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.account.AccountComponent;
import cn.brivovia.game9.model.parcel.game.base.Game;
import cn.brivovia.game9.module.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

final class UnbookGameTask implements Runnable {
    final JSONObject request;
    final WebView webView;

    UnbookGameTask(JSONObject request2, WebView webView2) {
        this.request = request2;
        this.webView = webView2;
    }

    @Override
    public void run() {
        String callbackId = "";
        Object statInfo = null;
        int gameId = -1;
        String pkgName = "";
        // A null request produces no callback and no stat.
        if (this.request != null) {
            try {
                if (this.request.has("callbackId")) {
                    callbackId = this.request.getString("callbackId");
                }
                statInfo = this.request.opt("statInfo");
                gameId = Game.getGameId(this.request);
                pkgName = Game.getPkgName(this.request);
            } catch (JSONException e) {
                Logger.logException(e);
            }
            if (gameId > 0) {
                if (AccountComponent.getInstance().isLogined()) {
                    InterestedGameManager.getInstance().checkFollowOnServer(BrivoViaClientApplication.getInstance(), gameId, pkgName, true, new UnbookGameCallback(this, statInfo, gameId, pkgName, callbackId));
                } else {
                    InterestedGameManager.getInstance().followGameAndNotify(BrivoViaClientApplication.getInstance(), gameId, pkgName, true);
                    BrivoViaClientApplication.getInstance().showAnimationsToast("取消成功!", null, 0, 0);
                    BrivoViaClientJSBridge.onFollowResult(true, statInfo, gameId, pkgName, false, this.webView, callbackId, 2000000);
                }
                // The stat is sent for every request with a positive game id, whichever branch
                // ran.
                StatHelper.sendJsonStat(this.request,
 "btn_unbookonlinegame", null, null, null);
            }
        }
    }
}
