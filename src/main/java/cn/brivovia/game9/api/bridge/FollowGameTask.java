/*
 * Handles a JS follow request. It builds an InterestedGame from the JSON params, asks
 * InterestedGameManager to follow it when the user is logged in, and sends a booking stat. Results
 * reach the page through FollowCallback, which reads webView from this task.
 */
package cn.brivovia.game9.api.bridge;

import android.webkit.WebView;

import cn.brivovia.game9.R;
import cn.brivovia.game9.biz.account.AccountComponent;
import cn.brivovia.game9.biz.download.impl.InterestedGameManager;
import cn.brivovia.game9.biz.stat.StatHelper;
import cn.brivovia.game9.model.parcel.game.base.Game;
import cn.brivovia.game9.model.pojo.InterestedGame;
import cn.brivovia.game9.module.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

final class FollowGameTask implements Runnable {
	final JSONObject params;
	final WebView webView;

	FollowGameTask(JSONObject params, WebView webView) {
		this.params = params;
		this.webView = webView;
	}

	@Override
	public void run() {
		if (params != null) {
			Logger.debug("%s follow app json: %s", "JSBridge#", params);
			String callbackId = null;
			try {
				if (params.has("callbackId")) {
					callbackId = params.getString("callbackId");
				}
				Object jsStatInfo = params.opt("statInfo");
				int gameId = Game.getGameId(params);
				// Ids of zero or below are ignored entirely, so there is no follow and no stat.
				if (gameId > 0) {
					final InterestedGame game = new InterestedGame();
					game.gameName = Game.getGameName(params);
					game.summary = webView.getContext().getString(R.string.interested_game_no_summary);
					game.logourl = Game.getGameIcon(params);
					game.gameId = gameId;
					game.packageName = Game.getPkgName(params);

					// When not logged in, no FollowCallback is made, so the page gets no result
					// from this task; the stat below is still sent.
					if (AccountComponent.getInstance().isLogined()) {
						InterestedGameManager.getInstance().followGame(game, true, new FollowCallback(this, jsStatInfo, game, callbackId));
					}
					StatHelper.sendJsonStat(params, "btn_bookonlinegame", null, null, null);
				}
			} catch (JSONException e) {
				Logger.logException(e);
			}

		}
	}
}
