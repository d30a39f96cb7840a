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
 * Registers for a gift scene ("sceneId", with the user's "content"; "imei" as an extra) and passes
 * the whole reply on as text under "data".
 */
public class RegisterGiftOperation extends NetOperation {

	@Override
	public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
		CachedRequest cachedRequest = new CachedRequest(context, NetUrlHelper.getUrl(request.getRequestPath()), request);
		cachedRequest.setEncrypt(true);
		cachedRequest.setGzip(true);
		RequestBody body = NetUrlHelper.createRequestBody(context);
		try {
			JSONObject data = new JSONObject();
			data.put("sceneId", request.getString("sceneId"));
			data.put("content", request.getString("content"));
			body.setData(data);
			body.putExtra("imei", request.getString("imei"));
		} catch (JSONException e) {
			Logger.warn(e);
		}
		cachedRequest.setBody(body.toString());
		return handleResponse(request, cachedRequest.connect().body);
	}

	@Override
	protected Bundle parseResponse(NetResponse response) {
		Bundle bundle = new Bundle();
		bundle.putString("data", response.getJson() == null ? "{}" : response.getJson().toString());
		return bundle;
	}
}
