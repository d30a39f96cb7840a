/*
 * Implements Operation directly rather than NetOperation. It sends the common encrypted, gzipped
 * body through CachedRequest and turns the reply into a bundle itself, without handleResponse. On
 * success the data object goes under "data" as a JSON string. Otherwise the bundle is empty.
 */
package cn.brivovia.game9.net.operation;

import android.content.Context;
import android.os.Bundle;

import cn.brivovia.game9.lib.datadroid.exception.ConnectionException;
import cn.brivovia.game9.lib.datadroid.network.ConnectionResult;
import cn.brivovia.game9.lib.datadroid.service.Operation;
import cn.brivovia.game9.lib.datadroid.requestmanager.Request;
import cn.brivovia.game9.net.cache.CachedRequest;
import cn.brivovia.game9.net.model.NetResponse;

import org.json.JSONObject;

public class GetRawDataOperation implements Operation {

	public GetRawDataOperation() {
	}

	@Override
	public Bundle execute(Context context, Request request) throws ConnectionException {

		String url = NetUrlHelper.getUrl(request.getRequestPath());
		CachedRequest cachedRequest = new CachedRequest(context, url, request);
		cachedRequest.setEncrypt(true);
		cachedRequest.setGzip(true);
		String content = NetUrlHelper.createRequestBody(context).toString();
		cachedRequest.setBody(content);

		ConnectionResult result = cachedRequest.connect();

		return toBundle(result.body);

	}

	private Bundle toBundle(String result) {
		Bundle bundle = new Bundle();
		NetResponse response = new NetResponse(result);

		if (response.isSuccess()) {
			// Data that is not a JSON object throws ClassCastException out of execute.
			bundle.putString("data", ((JSONObject) response.getData())
					.toString());
		}

		return bundle;
	}
}
