/*
 * Uploads the game list with lastTime and hasIMEI values as data. The IMEI, model, network and
 * system version go as extra fields of the gzipped, encrypted common body. Successful replies
 * return their data object as a string under "data"; others throw DataException.
 */
package cn.brivovia.game9.net.operation;

import android.content.Context;
import android.os.Bundle;

import cn.brivovia.game9.lib.datadroid.requestmanager.Request;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.net.cache.CachedRequest;
import cn.brivovia.game9.net.model.NetResponse;
import cn.brivovia.game9.net.model.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadGameListOperation extends NetOperation {

	@Override
	public Bundle execute(Context context, Request request) throws cn.brivovia.game9.lib.datadroid.exception.ConnectionException,
			cn.brivovia.game9.lib.datadroid.exception.DataException {
		final String reqUrl = NetUrlHelper.getUrl(request.getRequestPath());
		final CachedRequest cachedReq = new CachedRequest(context, reqUrl, request);
		cachedReq.setGzip(true);
		cachedReq.setEncrypt(true);
		JSONObject jsonData = new JSONObject();
		RequestBody reqBody = NetUrlHelper.createRequestBody(context);
		try {
			// If "gameList" is not JSON array text, the JSONException skips every later put, so
			// the body goes out without data or extras.
			JSONArray gameCountList = new JSONArray(request.getString("gameList"));
			jsonData.put("gameList", gameCountList);
			// hasIMEI and lastTime are sent as strings, through getIntAsString and
			// getLongAsString, rather than as JSON numbers.
			jsonData.put("hasIMEI", request.getIntAsString("hasIMEI"));
			jsonData.put("lastTime", request.getLongAsString("lastTime"));
			reqBody.setData(jsonData);
			reqBody.putExtra("imei", request.getString("imei"));
			reqBody.putExtra("model", request.getString("model"));
			reqBody.putExtra("network", request.getString("network"));
			reqBody.putExtra("systemversion", request.getIntAsString("systemversion"));
		} catch (JSONException e) {
			Logger.error(e);
		}
		cachedReq.setBody(reqBody.toString());
		final cn.brivovia.game9.lib.datadroid.network.ConnectionResult result = cachedReq.connect();
		Logger.debug(result.body);
		return handleResponse(request, result.body);
	}

	@Override
	protected Bundle parseResponse(NetResponse resp) throws cn.brivovia.game9.lib.datadroid.exception.DataException {
		Bundle data = new Bundle();
		if (resp.isSuccess()) {
			// The success branch casts the data to JSONObject, so the server is expected to return
			// an object here, not an array.
			JSONObject jsonData = (JSONObject) resp.getData();
			data.putString("data", jsonData.toString());
		} else {
			throw new cn.brivovia.game9.lib.datadroid.exception.DataException();
		}
		return data;
	}

}
