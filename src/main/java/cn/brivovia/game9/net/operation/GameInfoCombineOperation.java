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
 * One combine call for the installed games: their infos changed since "lastTime" (alias
 * gameInfos, an object keyed by game id) and their newer versions (alias updateInfos, keyed by
 * package). Returns "length" and "gameInfos" (count and text of the infos) and "gameUpdateInfos";
 * a part whose call failed is left out.
 */
public class GameInfoCombineOperation extends NetOperation {

	@Override
	public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
		CachedRequest cachedRequest = new CachedRequest(context, NetUrlHelper.getUrl(request.getRequestPath()), request);
		cachedRequest.setEncrypt(true);
		cachedRequest.setGzip(true);
		RequestBody body = NetUrlHelper.createRequestBody(context);
		try {
			JSONObject infoParams = new JSONObject();
			infoParams.put("gameIds", new JSONArray(request.getString("gameIds")));
			infoParams.put("lastTime", request.getLong("lastTime"));
			JSONObject updateParams = new JSONObject();
			updateParams.put("list", new JSONArray(request.getString("gameInfoList")));
			JSONArray items = new JSONArray();
			items.put(NetUrlHelper.buildRequest("gameInfos", "game.basic.getGameInfos", infoParams, null));
			items.put(NetUrlHelper.buildRequest("updateInfos", "game.basic.getUpdatableApps", updateParams, null));
			body.setData(items);
		} catch (JSONException e) {
			Logger.error(e);
			throw new DataException("bad game lists: " + e.getMessage());
		}
		cachedRequest.setBody(body.toString());
		return handleResponse(request, cachedRequest.connect().body);
	}

	@Override
	protected Bundle parseResponse(NetResponse response) throws DataException {
		if (!response.isSuccess() || !(response.getData() instanceof JSONObject)) {
			throw new DataException("game info combine failed: " + response.getCode());
		}
		JSONObject data = (JSONObject) response.getData();
		Bundle bundle = new Bundle();
		Object infos = subData(data, "gameInfos");
		if (infos instanceof JSONObject) {
			bundle.putInt("length", ((JSONObject) infos).length());
			bundle.putString("gameInfos", infos.toString());
		}
		Object updates = subData(data, "updateInfos");
		if (updates != null) {
			bundle.putString("gameUpdateInfos", updates.toString());
		}
		return bundle;
	}

	private static Object subData(JSONObject data, String alias) {
		JSONObject envelope = data.optJSONObject(alias);
		if (envelope == null) {
			return null;
		}
		NetResponse response = new NetResponse(envelope.toString());
		return response.isSuccess() ? response.getData() : null;
	}
}
