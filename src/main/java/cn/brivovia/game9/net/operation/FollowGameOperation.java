/*
 * Sends a list of game ids to the server in an encrypted JSON body and returns the reply JSON as a
 * string under result. execute splits the gameIds request value into integers. parseResponse
 * accepts a success, an empty success or code 5000014 and throws DataException for any other
 * reply.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowGameOperation extends NetOperation {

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

			String ids = request.getString("gameIds");
			// The value is a comma-separated list, so "12,34" becomes [12,34]. A non-numeric or
			// space-padded id such as " 34" makes Integer.valueOf throw NumberFormatException,
			// which the JSONException catch does not handle.
			String[] idg = ids.split(",");
			JSONArray gameIds = new JSONArray();
			for (String t : idg) {
				int gameId = Integer.valueOf(t);
				gameIds.put(gameId);
			}
			data.put("gameIds", gameIds);
			
			
			body.setData(data);
		} catch (JSONException e) {
			Logger.error(e);
		}
		cachedRequest.setBody(body.toString());
		cn.brivovia.game9.lib.datadroid.network.ConnectionResult response = cachedRequest.connect();
		Logger.debug("%s FollowGameOperation get result %s", "follow", response.body);
		return handleResponse(request, response.body);
	}

	@Override
	protected Bundle parseResponse(NetResponse response) throws DataException {
		Bundle bundle = new Bundle();
		if (!(response.isSuccessOrEmpty() || 5000014 == response.getCode())) {
			throw new DataException();
		} else {
			// A reply without JSON is reported as "{}", so callers always get a parseable string.
			bundle.putString(
					"result",
					response.getJson() == null ? "{}" : response.getJson()
							.toString());
		}
		return bundle;
	}
}
