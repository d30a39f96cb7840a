/*
 * Fires a plain GET at the request path, which is used unchanged as the full URL, bypassing
 * NetUrlHelper and the body encoding other operations apply; the connection result is discarded
 * and null is returned.
 */
package cn.brivovia.game9.net.operation;

import android.content.Context;
import android.os.Bundle;

import cn.brivovia.game9.lib.datadroid.requestmanager.Request;
import cn.brivovia.game9.net.cache.CachedRequest;

public class SendGetOperation implements cn.brivovia.game9.lib.datadroid.service.Operation {

	@Override
	public Bundle execute(Context context, Request request)
			throws cn.brivovia.game9.lib.datadroid.exception.ConnectionException {
		// 从网络获取
		CachedRequest cachedReq = new CachedRequest(context, request.getRequestPath(), request);
		cachedReq.setMethod(cn.brivovia.game9.lib.datadroid.network.HttpMethod.GET);
		cachedReq.connect();
		return null;
	}

}
