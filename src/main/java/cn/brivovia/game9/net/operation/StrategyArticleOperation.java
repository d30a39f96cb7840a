package cn.brivovia.game9.net.operation;

import android.content.Context;
import android.os.Bundle;

import cn.brivovia.game9.lib.datadroid.exception.ConnectionException;
import cn.brivovia.game9.lib.datadroid.exception.DataException;
import cn.brivovia.game9.lib.datadroid.requestmanager.Request;
import cn.brivovia.game9.model.parcel.game.GameStrategyResult;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.net.cache.CachedRequest;
import cn.brivovia.game9.net.model.NetResponse;
import cn.brivovia.game9.net.model.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the strategy articles of the game with the package "apk"; returns them as a
 * GameStrategyResult under "data".
 */
public class StrategyArticleOperation extends NetOperation {

	@Override
	public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
		CachedRequest cachedRequest = new CachedRequest(context, NetUrlHelper.getUrl(request.getRequestPath()), request);
		cachedRequest.setEncrypt(true);
		cachedRequest.setGzip(true);
		RequestBody body = NetUrlHelper.createRequestBody(context);
		try {
			JSONObject data = new JSONObject();
			data.put("apk", request.getString("apk"));
			body.setData(data);
		} catch (JSONException e) {
			Logger.error(e);
		}
		cachedRequest.setBody(body.toString());
		return handleResponse(request, cachedRequest.connect().body);
	}

	@Override
	protected Bundle parseResponse(NetResponse response) throws DataException {
		if (!response.isSuccess() || !(response.getData() instanceof JSONObject)) {
			throw new DataException("strategy failed: " + response.getCode());
		}
		Bundle bundle = new Bundle();
		bundle.putParcelable("data", GameStrategyResult.parse((JSONObject) response.getData()));
		return bundle;
	}
}
