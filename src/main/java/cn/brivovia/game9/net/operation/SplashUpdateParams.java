package cn.brivovia.game9.net.operation;

import android.content.Context;
import android.os.Bundle;

import cn.brivovia.game9.lib.datadroid.exception.ConnectionException;
import cn.brivovia.game9.lib.datadroid.exception.DataException;
import cn.brivovia.game9.lib.datadroid.requestmanager.Request;
import cn.brivovia.game9.model.parcel.other.SplashResult;
import cn.brivovia.game9.net.cache.CachedRequest;
import cn.brivovia.game9.net.model.NetResponse;

import java.util.HashMap;

/**
 * Asks splashupdate.html for the current splash screen, sending the device description as
 * "params"; the reply root is read as a SplashResult under RESULT_KEY.
 */
public class SplashUpdateParams extends NetOperation {

	public static final String params = "params";
	public static final String RESULT_KEY = "splashResult";

	@Override
	public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
		CachedRequest cachedRequest = new CachedRequest(context, NetUrlHelper.getUrl(request.getRequestPath(), 1), request);
		HashMap<String, String> query = new HashMap<String, String>();
		query.put(params, request.getString(params));
		cachedRequest.setParameters(query);
		return handleResponse(request, cachedRequest.connect().body);
	}

	@Override
	protected Bundle parseResponse(NetResponse response) throws DataException {
		if (response.getJson() == null || !response.getJson().has("img_url")) {
			throw new DataException("no splash");
		}
		Bundle bundle = new Bundle();
		bundle.putParcelable(RESULT_KEY, SplashResult.parse(response.getJson()));
		return bundle;
	}
}
