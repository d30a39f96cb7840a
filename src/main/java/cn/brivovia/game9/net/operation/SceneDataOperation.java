/*
 * Requests scene data. The sceneIds string is passed through unchanged as data, and the IMEI goes
 * as an extra field of the common encrypted, gzipped body. parseResponse does not check the
 * reply's status; it returns the whole reply JSON as a string under "data", so callers must
 * inspect success themselves.
 */
package cn.brivovia.game9.net.operation;

import android.content.Context;
import android.os.Bundle;

import cn.brivovia.game9.lib.datadroid.requestmanager.Request;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.net.cache.CachedRequest;
import cn.brivovia.game9.net.model.NetResponse;
import cn.brivovia.game9.net.model.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class SceneDataOperation extends NetOperation {

	@Override
	public Bundle execute(Context context, Request request) throws cn.brivovia.game9.lib.datadroid.exception.ConnectionException,
			cn.brivovia.game9.lib.datadroid.exception.DataException {
		String reqUrl = NetUrlHelper.getUrl(request.getRequestPath());
		CachedRequest cachedReq = new CachedRequest(context, reqUrl, request);
		cachedReq.setGzip(true);
		cachedReq.setEncrypt(true);

		JSONObject jsonData = new JSONObject();
		RequestBody reqBody = NetUrlHelper.createRequestBody(context);
		try {
			jsonData.put("sceneIds", request.getString("sceneIds"));
			reqBody.setData(jsonData);
			reqBody.putExtra("imei", request.getString("imei"));
		} catch (JSONException e) {
			Logger.error(e);
		}
		cachedReq.setBody(reqBody.toString());
		return handleResponse(request, cachedReq.connect().body);
	}

	@Override
	protected Bundle parseResponse(NetResponse resp) {
		Bundle bundle = new Bundle();
		// A null reply is reported as the empty object string "{}" rather than as an error.
		bundle.putString("data",resp == null?"{}":resp.getJson().toString());
		return bundle;
	}


}
