/*
 * Handles a game subscribe request without a network reply of its own: it hands the work to the
 * application's template manager and returns an empty Bundle on every path. A non-empty gameIds
 * string takes priority, and both it and gameList are parsed as JSON arrays for
 * requestGameInfoUpdate. Otherwise the raw gameList string goes to requestGameIdInfo with the
 * subscribe type and the new_game_source int.
 */
package cn.brivovia.game9.net.operation;

import android.content.Context;
import android.os.Bundle;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.lib.datadroid.service.Operation;
import cn.brivovia.game9.lib.datadroid.requestmanager.Request;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 游戏预约/收藏
 */
public class GameSubscribeHandler implements Operation {
	public static String gameIdsKey = "gameIds";
	public static String gameListKey = "gameList";
	
	@Override
	public Bundle execute(Context context, Request request) {
		String gameIds = request.getString(gameIdsKey);
		
		// 如果传来game id串，则优先采用
		if (gameIds != null && gameIds.length() != 0) {
			try {
				BrivoViaClientApplication.getInstance()
				.getTemplateManager().requestGameInfoUpdate(new JSONArray(gameIds), new JSONArray(request.getString(gameListKey)));
			} catch (JSONException e) {
				// A gameIds or gameList string that fails to parse only prints the stack trace, so
				// no update is requested and the empty Bundle is still returned.
				e.printStackTrace();
			}
		} else {
			BrivoViaClientApplication.getInstance()
			.getTemplateManager().requestGameIdInfo(request.getString(gameListKey), GameIdParams.subscribeType, request.getInt("new_game_source"));
		}

		Bundle bundle = new Bundle();
		return bundle;
	}
}
