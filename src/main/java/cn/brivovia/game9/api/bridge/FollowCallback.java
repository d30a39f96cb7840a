/*
 * Relays the result of a follow request from InterestedGameManager back to the page, tagged with
 * the original callbackId and stat info.
 */
package cn.brivovia.game9.api.bridge;

import cn.brivovia.game9.biz.download.callback.StatusListener;
import cn.brivovia.game9.model.pojo.InterestedGame;

class FollowCallback implements StatusListener {
	final FollowGameTask outer;
	final Object statInfo;
	final InterestedGame game;
	final String callbackId;

	FollowCallback(FollowGameTask outer, Object statInfo, InterestedGame game, String callbackId) {
		this.outer = outer;
		this.statInfo = statInfo;
		this.game = game;
		this.callbackId = callbackId;
	}

	@Override
	public void onStatusChanged(int status, String pkgName) {
		// The pkgName argument is ignored; the game id and package name come from the
		// InterestedGame that FollowGameTask built.
		BrivoViaClientJSBridge.onFollowResult(true, statInfo, game.gameId, game.packageName, true, outer.webView, callbackId, status);
	}

	@Override
	public void onError(int status, String pkgName) {
		BrivoViaClientJSBridge.onFollowResult(false, statInfo, game.gameId, game.packageName, false, outer.webView, callbackId, status);
	}
}
