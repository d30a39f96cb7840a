/*
 * Fetches HTML template info through a cached request whose only parameter is the tv value from
 * the incoming request. execute sends the request and passes the raw body on, and parseResponse
 * stores the parsed HtmlTemplateResult under htmlTemplateInfos.
 */
package cn.brivovia.game9.net.operation;

import android.content.Context;
import android.os.Bundle;

import cn.brivovia.game9.lib.datadroid.exception.DataException;
import cn.brivovia.game9.lib.datadroid.requestmanager.Request;
import cn.brivovia.game9.model.parcel.other.HtmlTemplateResult;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.net.cache.CachedRequest;
import cn.brivovia.game9.net.model.NetResponse;

import java.util.HashMap;
import java.util.Map;

public class HtmlTemplateOperation extends NetOperation {
	/**
	 * KEY_TV names both the Request value read in execute and the parameter sent to the server.
	 */
	public static String KEY_TV = "tv";
	public static String KEY_HTML_TEMPLATE_INFOS = "htmlTemplateInfos";
	/**
	 * @see cn.brivovia.game9.lib.datadroid.service.Operation#execute(android.content.Context,
	 * cn.brivovia.game9.lib.datadroid.requestmanager.Request)
	 */
	@Override
	public Bundle execute(Context context, Request request)
			throws cn.brivovia.game9.lib.datadroid.exception.ConnectionException, DataException {

		String requestPath = request.getRequestPath();
		String requestUrl = NetUrlHelper.getUrl(requestPath, 1);

		CachedRequest cachedRequest = new CachedRequest(context, requestUrl,	request);
		Map<String, String> statusMap = new HashMap<String, String>();
		statusMap.put(KEY_TV, request.getString(KEY_TV));
		cachedRequest.setParameters(statusMap);
		cn.brivovia.game9.lib.datadroid.network.ConnectionResult response = cachedRequest.connect();
		return handleResponse(request, response.body);
	}

	/**
	 * @see cn.brivovia.game9.net.operation.NetOperation#parseResponse(cn.brivovia.game9.net.model.NetResponse)
	 */
	@Override
	protected Bundle parseResponse(NetResponse response) {
		Bundle bundle = new Bundle();
		// A reply without JSON, or any parse failure (which is only logged), yields an empty
		// Bundle instead of an error, so callers must check for the key.
		if (response.getJson() != null) {
			try {
				bundle.putParcelable(KEY_HTML_TEMPLATE_INFOS,  HtmlTemplateResult.parse(response.getJson()));
			} catch (Exception e) {
				Logger.warn(e);
			}
		}
		return bundle;
	}
}
