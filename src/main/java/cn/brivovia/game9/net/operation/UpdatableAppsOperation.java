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
 * Sends the installed games ("gameUpdateInfos": [{pkgName, versionCode, gameId, ch}]) and returns
 * the reply data, an object keyed by the package name of each game with a newer version, as text
 * under "gameUpdateInfos".
 */
public class UpdatableAppsOperation extends NetOperation {

	@Override
	public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
		CachedRequest cachedRequest = new CachedRequest(context, NetUrlHelper.getUrl(request.getRequestPath()), request);
		cachedRequest.setEncrypt(true);
		cachedRequest.setGzip(true);
		RequestBody body = NetUrlHelper.createRequestBody(context);
		try {
			JSONObject data = new JSONObject();
			data.put("list", new JSONArray(request.getString("gameUpdateInfos")));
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
		if (!response.isSuccess()) {
			throw new DataException("updatable apps failed: " + response.getCode());
		}
		Bundle bundle = new Bundle();
		bundle.putString("gameUpdateInfos", response.getData().toString());
		return bundle;
	}
}
