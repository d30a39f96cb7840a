/*
 * Pool task that runs after the game lookup: it builds the download stat object and hands the game
 * to GameDownloader.startDownload.
 */
package cn.brivovia.game9.biz.download;

import android.text.TextUtils;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.stat.StatHelper;
import cn.brivovia.game9.model.parcel.game.base.Game;

import org.json.JSONObject;

final class ReportDownloadTask implements Runnable {
	final GameDownloader owner;
	final Game game;


	ReportDownloadTask(GameDownloader owner, Game game) {
		this.owner = owner;
		this.game = game;
	}


	@Override
	public void run() {
		final JSONObject statInfo = buildStatObject();
		owner.startDownload(game, statInfo);
	}


	private JSONObject buildStatObject() {
    	// A stored message id takes priority and is sent as the last stat field. Only when it is
    	// empty does fromMessage choose between the two other channel codes.
    	final String fromMsgId = BrivoViaClientApplication.getInstance().getPrefs().getString("pref_from_msg_id", "");
		final JSONObject statInfo;
		if (TextUtils.isEmpty(fromMsgId)) {
			statInfo = owner.fromMessage ? StatHelper.buildStatObject("btn_down", "lyq", owner.gameId, "")
					   : StatHelper.buildStatObject("btn_down", "wl", owner.gameId, "");
		} else {
		    statInfo = StatHelper.buildStatObject("btn_down", "zdyy_all_xx", owner.gameId, fromMsgId);
		}
		return statInfo;
    }
}
