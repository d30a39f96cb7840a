/*
 * Requests scene info for one sceneId in an encrypted JSON body and returns the reply JSON as a
 * string under data, without checking the response code.
 */
package cn.brivovia.game9.net.operation;

import android.content.Context;
import android.os.Bundle;

import cn.brivovia.game9.lib.datadroid.exception.DataException;
import cn.brivovia.game9.lib.datadroid.requestmanager.Request;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.net.cache.CachedRequest;
import cn.brivovia.game9.net.model.NetResponse;
import cn.brivovia.game9.net.model.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class SceneInfoOperation extends NetOperation {

	@Override
	public Bundle execute(Context context, Request request)
			throws cn.brivovia.game9.lib.datadroid.exception.ConnectionException, DataException {

		String requestPath = request.getRequestPath();
		String requestUrl = NetUrlHelper.getUrl(requestPath);

		CachedRequest cachedRequest = new CachedRequest(context, requestUrl,
				request);
		cachedRequest.setJsonContent(true);
		cachedRequest.setEncrypt(true);
		JSONObject data = new JSONObject();
		RequestBody body = NetUrlHelper.createRequestBody(context);
		try {
			// The sceneId is sent as a string, exactly as read from the Request.
			data.put("sceneId", request.getString("sceneId"));

			body.setData(data);
		} catch (JSONException e) {
			Logger.error(e);
		}
		cachedRequest.setBody(body.toString());
		cn.brivovia.game9.lib.datadroid.network.ConnectionResult response = cachedRequest.connect();
		return handleResponse(request, response.body);
	}

	@Override
	protected Bundle parseResponse(NetResponse response) {
		Bundle bundle = new Bundle();
		// Every reply, failed or not, is passed through, and missing JSON becomes "{}". Callers
		// therefore always get a parseable string and must judge success from its contents.
		bundle.putString("data", response.getJson() == null ? "{}"
				: response.getJson().toString());
		return bundle;
	}
}
