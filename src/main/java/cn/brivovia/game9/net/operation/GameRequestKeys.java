package cn.brivovia.game9.net.operation;

import android.content.Context;
import android.os.Bundle;

import cn.brivovia.game9.lib.datadroid.exception.ConnectionException;
import cn.brivovia.game9.lib.datadroid.exception.DataException;
import cn.brivovia.game9.lib.datadroid.requestmanager.Request;
import cn.brivovia.game9.model.parcel.game.base.Game;
import cn.brivovia.game9.net.cache.CachedRequest;
import cn.brivovia.game9.net.model.NetResponse;

import java.util.HashMap;

/**
 * Fetches one game from tclient.html (key "1", params "gid|&lt;id&gt;") to download it; the game
 * is returned under KEY_GAME, or left out when the reply holds none.
 */
public class GameRequestKeys extends NetOperation {

	public static final String KEY_NAME = "key";
	public static final String KEY_PARAMS = "params";
	public static final String KEY_GAME = "game";

	@Override
	public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
		CachedRequest cachedRequest = new CachedRequest(context, NetUrlHelper.getUrl(request.getRequestPath()), request);
		HashMap<String, String> query = new HashMap<String, String>();
		query.put(KEY_NAME, request.getString(KEY_NAME));
		query.put(KEY_PARAMS, request.getString(KEY_PARAMS));
		cachedRequest.setParameters(query);
		return handleResponse(request, cachedRequest.connect().body);
	}

	@Override
	protected Bundle parseResponse(NetResponse response) throws DataException {
		if (response.getJson() == null) {
			throw new DataException("bad game reply");
		}
		Bundle bundle = new Bundle();
		if (response.getJson().optJSONObject("game") != null) {
			bundle.putParcelable(KEY_GAME, Game.parse(response.getJson()));
		}
		return bundle;
	}
}
