package cn.brivovia.game9.net.operation;

import android.content.Context;
import android.os.Bundle;

import cn.brivovia.game9.lib.datadroid.exception.ConnectionException;
import cn.brivovia.game9.lib.datadroid.exception.DataException;
import cn.brivovia.game9.lib.datadroid.requestmanager.Request;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.net.cache.CachedRequest;
import cn.brivovia.game9.net.model.NetResponse;
import cn.brivovia.game9.net.model.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Looks up the game ids and names of installed packages (createGameIdRequest). The reply data maps
 * each known package to {game_id, game_name} and holds the refresh interval under INTERVAL_KEY; it
 * is returned as text under RESULT_KEY.
 */
public class GameIdParams extends NetOperation {

	/** Request key: JSON array text of the installed games ({pkgName, versionCode, gameId, ch}). */
	public static final String pkgName = "pkgName";
	/** Request key: RESULT_FULL or RESULT_CACHED. */
	public static final String type = "type";
	/** Key of the full-refresh interval (ms) in the reply and in pref_game_id_info. */
	public static final String INTERVAL_KEY = "game_id_interval";
	/** All installed games are sent and the reply replaces the stored ids. */
	public static final int RESULT_FULL = 1;
	/** Only games without a stored id are sent and the reply is merged in. */
	public static final int RESULT_CACHED = 2;
	/** Lookup type of newly installed games. */
	public static final int subscribeType = RESULT_CACHED;
	public static final String RESULT_KEY = "gameIdInfos";

	@Override
	public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
		CachedRequest cachedRequest = new CachedRequest(context, NetUrlHelper.getUrl(request.getRequestPath()), request);
		cachedRequest.setEncrypt(true);
		cachedRequest.setGzip(true);
		RequestBody body = NetUrlHelper.createRequestBody(context);
		try {
			JSONObject data = new JSONObject();
			data.put("list", new JSONArray(request.getString(pkgName)));
			data.put(type, request.getInt(type));
			body.setData(data);
		} catch (JSONException e) {
			Logger.error(e);
			throw new DataException("bad game list: " + e.getMessage());
		}
		cachedRequest.setBody(body.toString());
		return handleResponse(request, cachedRequest.connect().body);
	}

	@Override
	protected Bundle parseResponse(NetResponse response) throws DataException {
		if (!response.isSuccess() || !(response.getData() instanceof JSONObject)) {
			throw new DataException("game id lookup failed: " + response.getCode());
		}
		Bundle bundle = new Bundle();
		bundle.putString(RESULT_KEY, response.getData().toString());
		return bundle;
	}
}
