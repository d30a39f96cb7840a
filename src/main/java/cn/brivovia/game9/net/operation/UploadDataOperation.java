/*
 * Uploads a caller-prepared JSON array, given as the request's "data" string, as the data of the
 * common body, sent gzipped and encrypted. parseResponse returns null for a successful or empty
 * reply and throws DataException otherwise.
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

public class UploadDataOperation extends NetOperation {

	@Override
	public Bundle execute(Context context, Request request) throws cn.brivovia.game9.lib.datadroid.exception.ConnectionException,
			cn.brivovia.game9.lib.datadroid.exception.DataException {
		String reqUrl = NetUrlHelper.getUrl(request.getRequestPath());
		CachedRequest cachedReq = new CachedRequest(context, reqUrl, request);
		cachedReq.setGzip(true);
		cachedReq.setEncrypt(true);				
		RequestBody reqBody = NetUrlHelper.createRequestBody(context);
		try {
			// Malformed text is only logged by the catch below, and the body is then sent with no
			// data set.
			JSONArray jsonData = new JSONArray(request.getString("data"));
			reqBody.setData(jsonData);
		} catch (Exception e) {
			Logger.error(e);
		}
		Logger.debug(reqBody.toString());
		cachedReq.setBody(reqBody.toString());
		cn.brivovia.game9.lib.datadroid.network.ConnectionResult result = cachedReq.connect();
		Logger.debug(result.body);
		return handleResponse(request, result.body);
	}

	@Override
	protected Bundle parseResponse(NetResponse resp) throws cn.brivovia.game9.lib.datadroid.exception.DataException  {
		Bundle data = null;
		if (!resp.isSuccessOrEmpty()) {
			throw new cn.brivovia.game9.lib.datadroid.exception.DataException();
		}				
		return data;
	}
}
