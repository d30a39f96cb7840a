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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads stored stat lines ("business_stat_data", one line each) to the stat host. Success returns
 * no Bundle; anything else throws, so the rows are kept for the next round.
 */
public class StatLogOperation extends NetOperation {

	@Override
	public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
		CachedRequest cachedRequest = new CachedRequest(context, NetUrlHelper.getUrl(request.getRequestPath(), 4), request);
		cachedRequest.setEncrypt(true);
		cachedRequest.setGzip(true);
		RequestBody body = NetUrlHelper.createRequestBody(context);
		try {
			JSONObject data = new JSONObject();
			data.put("stat", request.getString("business_stat_data"));
			body.setData(data);
			body.putExtra("systemVersion", request.getString("systemVersion"));
			body.putExtra("apiLevel", request.getString("apiLevel"));
		} catch (JSONException e) {
			Logger.error(e);
		}
		cachedRequest.setBody(body.toString());
		return handleResponse(request, cachedRequest.connect().body);
	}

	@Override
	protected Bundle parseResponse(NetResponse response) throws DataException {
		if (!response.isSuccessOrEmpty()) {
			throw new DataException("stat upload failed: " + response.getCode());
		}
		return null;
	}
}
