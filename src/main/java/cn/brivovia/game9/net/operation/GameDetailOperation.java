package cn.brivovia.game9.net.operation;

import android.content.Context;
import android.os.Bundle;

import cn.brivovia.game9.lib.datadroid.exception.ConnectionException;
import cn.brivovia.game9.lib.datadroid.exception.DataException;
import cn.brivovia.game9.lib.datadroid.requestmanager.Request;
import cn.brivovia.game9.model.parcel.game.GameDetail;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.net.cache.CachedRequest;
import cn.brivovia.game9.net.model.NetResponse;
import cn.brivovia.game9.net.model.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The detail page of game "gid" in one combine call: the game (alias Detail), its forum (Forum),
 * its status (Status) and its database page (DataBase); returned as a GameDetail under "result".
 */
public class GameDetailOperation extends NetOperation {

	@Override
	public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
		CachedRequest cachedRequest = new CachedRequest(context, NetUrlHelper.getUrl(request.getRequestPath()), request);
		cachedRequest.setEncrypt(true);
		cachedRequest.setGzip(true);
		RequestBody body = NetUrlHelper.createRequestBody(context);
		try {
			JSONObject params = new JSONObject();
			params.put("gameId", Integer.parseInt(request.getString("gid")));
			JSONArray items = new JSONArray();
			items.put(NetUrlHelper.buildRequest("Detail", "game.basic.getDetail", params, null));
			items.put(NetUrlHelper.buildRequest("Forum", "game.forum.getInfo", params, null));
			items.put(NetUrlHelper.buildRequest("Status", "game.basic.getStatus", params, null));
			items.put(NetUrlHelper.buildRequest("DataBase", "game.database.getInfo", params, null));
			body.setData(items);
		} catch (JSONException e) {
			Logger.error(e);
		} catch (NumberFormatException e) {
			throw new DataException("bad game id: " + request.getString("gid"));
		}
		cachedRequest.setBody(body.toString());
		return handleResponse(request, cachedRequest.connect().body);
	}

	@Override
	protected Bundle parseResponse(NetResponse response) throws DataException {
		if (!response.isSuccess() || !(response.getData() instanceof JSONObject)) {
			throw new DataException("game detail failed: " + response.getCode());
		}
		Bundle bundle = new Bundle();
		bundle.putParcelable("result", GameDetail.parse((JSONObject) response.getData()));
		return bundle;
	}
}
