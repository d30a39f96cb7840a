/*
 * Loads client parameters from the server. It sends the caller's lastTime as data and device
 * details as body extras, and returns the reply data as a JSON string under responseData. The URL
 * is built by passing the extra argument 1 to getUrl. An unsuccessful reply gives an empty Bundle
 * rather than an exception.
 */
package cn.brivovia.game9.net.operation;

import android.content.Context;
import android.os.Bundle;

import cn.brivovia.game9.lib.datadroid.exception.ConnectionException;
import cn.brivovia.game9.lib.datadroid.exception.DataException;
import cn.brivovia.game9.lib.datadroid.requestmanager.Request;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.net.model.NetResponse;
import cn.brivovia.game9.net.model.RequestBody;
import cn.brivovia.game9.net.cache.CachedRequest;

import org.json.JSONObject;

public class LoadClientParamOperation extends NetOperation {

	@Override
	public Bundle execute(Context context, Request request)
			throws ConnectionException, DataException {
		final String url = NetUrlHelper.getUrl(request.getRequestPath(), 1);
		final CachedRequest tagListRequest = new CachedRequest(context, url, request);
		tagListRequest.setEncrypt(true);
		tagListRequest.setGzip(true);

		RequestBody body = NetUrlHelper.createRequestBody(context);
		JSONObject data = new JSONObject();
		try {
			// Every value is read from the request as a string and copied unchanged. An exception
			// at any step is logged and skips the later extras; for example, a failure at build
			// leaves api_level and uid unset.
			data.put("lastTime", request.getString("lastTime"));
			body.setData(data);
			body.putExtra("imei", request.getString("imei"));
			body.putExtra("mac_address", request.getString("mac_address"));
			body.putExtra("build", request.getString("build"));
			body.putExtra("api_level", request.getString("api_level"));
			body.putExtra("uid", request.getString("uid"));
		} catch (Exception e) {
			Logger.error(e);
		}
		
		tagListRequest.setBody(body.toString());
		
		cn.brivovia.game9.lib.datadroid.network.ConnectionResult response = tagListRequest.connect();
		
		Logger.debug("%s LoadClientParamOperation execute result body : " + response.body, "Flex#");
		
		return handleResponse(request, response.body);
	}

	@Override
	protected Bundle parseResponse(NetResponse responseJson) {
		Bundle resultBundle = new Bundle();
		if (responseJson.isSuccess()) {
			// On success the data is cast to a JSON object, and its whole text is passed on for
			// the caller to parse.
			JSONObject data = (JSONObject) responseJson.getData();
			resultBundle.putString("responseData", data.toString());
		}
		return resultBundle;
	}
}
