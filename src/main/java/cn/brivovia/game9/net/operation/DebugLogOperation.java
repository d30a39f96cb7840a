/*
 * Uploads debug log entries, together with device and user identifiers, in an encrypted JSON body
 * and then only checks that the server accepted them. execute places the logs under data.logs and
 * each identifier as an extra. parseResponse uses isResponseOk: it returns null when the reply is
 * accepted and throws DataException otherwise.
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

public class DebugLogOperation extends NetOperation {

	/**
	 * @see cn.brivovia.game9.lib.datadroid.service.Operation#execute(android.content.Context,
	 * cn.brivovia.game9.lib.datadroid.requestmanager.Request)
	 */
	@Override
	public Bundle execute(Context context, Request request)
			throws cn.brivovia.game9.lib.datadroid.exception.ConnectionException, DataException {

		String requestPath = request.getRequestPath();
		String requestUrl = NetUrlHelper
				.getUrl(requestPath, 2);

		CachedRequest cachedRequest = new CachedRequest(context, requestUrl,
				request);
		cachedRequest.setJsonContent(true);
		cachedRequest.setEncrypt(true);

		JSONObject data = new JSONObject();
		RequestBody body = NetUrlHelper.createRequestBody(context);
		String debugLogData = request.getString("debug_log_data");
		// debug_log_data must be a JSON array string. If it fails to parse, the error is only
		// logged, and the body is sent without data and without any of the extras, because those
		// are set after the parse.
		try {
			JSONArray logsArr = new JSONArray(debugLogData);
			data.put("logs", logsArr);
			body.setData(data);
			body.putExtra("imei", request.getString("imei"));
			body.putExtra("imsi", request.getString("imsi"));
			body.putExtra("macAddress", request.getString("macAddress"));
			body.putExtra("systemVersion", request.getString("systemVersion"));
			body.putExtra("apiLevel", request.getString("apiLevel"));
			body.putExtra("ucid", request.getString("ucid"));
			body.putExtra("bindUserId", request.getString("bindUserId"));
			body.putExtra("bindUserType", request.getString("bindUserType"));
			body.putExtra("build", request.getString("build"));
		} catch (JSONException e) {
			Logger.error(e);
		}

		cachedRequest.setBody(body.toString());
		cn.brivovia.game9.lib.datadroid.network.ConnectionResult response = cachedRequest.connect();

		Logger.debug("%s response: %s", "DebugLog#", response.body);

		return handleResponse(request, response.body);
	}

	/**
	 * @see cn.brivovia.game9.net.operation.NetOperation#parseResponse(cn.brivovia.game9.net.model.NetResponse)
	 */
	@Override
	protected Bundle parseResponse(NetResponse response) throws DataException {

		if (!isResponseOk(response)) {
			throw new DataException();
		}

		// Success carries no payload; the caller receives a null Bundle.
		return null;
	}
	
	/**
	 * True only when the reply has a JSON object and its code is 200, 2000000 or 2000001. A reply
	 * with an accepted code but no JSON counts as a failure.
	 */
	public boolean isResponseOk(NetResponse response) {
		boolean success = false;
		if (response.getJson() != null) {
			switch (response.getCode()) {
			case 200:
			case 2000000:
			case 2000001:
				success = true;
				break;
			default:
				success = false;
				break;
			}
		}
		return success;
	}
}
