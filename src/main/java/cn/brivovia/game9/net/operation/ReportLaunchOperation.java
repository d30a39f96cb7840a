/*
 * Reports a launch timestamp, taken from the request's long "launchTime" field, as data in the
 * common request body, sent gzipped and encrypted. parseResponse accepts a successful or empty
 * reply and returns null. Any other reply throws DataException, which is the only signal a caller
 * gets.
 */
package cn.brivovia.game9.net.operation;

import android.content.Context;
import android.os.Bundle;

import cn.brivovia.game9.lib.datadroid.requestmanager.Request;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.net.cache.CachedRequest;
import cn.brivovia.game9.net.model.NetResponse;
import cn.brivovia.game9.net.model.RequestBody;

import org.json.JSONObject;

public class ReportLaunchOperation extends NetOperation {

	@Override
	public Bundle execute(Context context, Request request) throws cn.brivovia.game9.lib.datadroid.exception.ConnectionException,
			cn.brivovia.game9.lib.datadroid.exception.DataException {
		String reqUrl = NetUrlHelper.getUrl(request.getRequestPath());
		Logger.debug(reqUrl);
		CachedRequest cachedReq = new CachedRequest(context, reqUrl, request);
		cachedReq.setGzip(true);
		cachedReq.setEncrypt(true);				
		RequestBody reqBody = NetUrlHelper.createRequestBody(context);
		try {
			JSONObject jsonData = new JSONObject();
			jsonData.put("launchTime", request.getLong("launchTime"));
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
