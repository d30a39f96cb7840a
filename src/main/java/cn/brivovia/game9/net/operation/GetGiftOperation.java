/*
 * Requests gift data for a scene. execute sends {"sceneId": ...} as data and the Request's "imei"
 * as an extra field, encrypted and gzipped, through CachedRequest. parseResponse does no success
 * check: it puts the response JSON, or "{}" when there is none, under "data".
 */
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

public class GetGiftOperation extends NetOperation {
	@Override
	public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
		String url = NetUrlHelper.getUrl(request.getRequestPath());
		CachedRequest cachedRequest = new CachedRequest(context, url, request);
		cachedRequest.setEncrypt(true);
		cachedRequest.setGzip(true);

		JSONObject dataJson = new JSONObject();
		RequestBody body = NetUrlHelper.createRequestBody(context);
		try {
			dataJson.put("sceneId", request.getString("sceneId"));
			body.setData(dataJson);
			// Runs after setData in the same try, so a failure there skips the imei extra, while
			// the request is still sent.
			body.putExtra("imei", request.getString("imei"));
		} catch (JSONException e) {
			Logger.warn(e);
		}

		cachedRequest.setBody(body.toString());

		Logger.debug("%s GetGiftOperation execute body : %s", "Gift#", body);
		cn.brivovia.game9.lib.datadroid.network.ConnectionResult result = cachedRequest.connect();
		Logger.debug("%s GetGiftOperation execute result body : " + result.body, "Gift#");

		return handleResponse(request, result.body);
	}

	@Override
	protected Bundle parseResponse(NetResponse response) {
		Bundle result = new Bundle();
		// Failed responses pass through too. "data" is always present, and a null JSON becomes
		// "{}" rather than a missing key.
		result.putString("data", response.getJson() == null ? "{}" : response.getJson()
				.toString());
		return result;
	}
}
