/*
 * Asks for a column total by sending the Request's "key" and "params" strings as connection
 * parameters, with no encryption or gzip. parseResponse reads the total of the first column entry.
 */
package cn.brivovia.game9.net.operation;

import android.content.Context;
import android.os.Bundle;

import cn.brivovia.game9.lib.datadroid.exception.ConnectionException;
import cn.brivovia.game9.lib.datadroid.exception.DataException;
import cn.brivovia.game9.lib.datadroid.requestmanager.Request;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.net.cache.CachedRequest;
import cn.brivovia.game9.net.model.NetResponse;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetColumnCountOperation extends NetOperation {
	@Override
	public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
		String url = NetUrlHelper.getUrl(request.getRequestPath());
		CachedRequest cachedRequest = new CachedRequest(context, url, request);
		// Despite its name, this map is passed to setParameters, not set as headers.
		HashMap<String, String> header = new HashMap<String, String>();
		header.put("key", request.getString("key"));
		header.put("params", request.getString("params"));
		cachedRequest.setParameters(header);
		cn.brivovia.game9.lib.datadroid.network.ConnectionResult result = cachedRequest.connect();
		Logger.debug(result.body);
		return handleResponse(request, result.body);
	}

	@Override
	protected Bundle parseResponse(NetResponse response) {
		Bundle result = new Bundle();
		try {
			JSONObject data = response.getJson();
			if (data != null && data.has("column_ary")) {
				JSONArray jsonArray = data.getJSONArray("column_ary");
				if (jsonArray != null && jsonArray.length() > 0) {
					// Only the first element counts. Example:
					// {"column_ary":[{"total":12},{"total":3}]} gives count 12.
					result.putInt("count", jsonArray.getJSONObject(0).getInt("total"));
				}
			}
		} catch (Exception e) {
			// Any parse error, such as a missing or non-numeric total, is logged, and the bundle
			// is returned without "count".
			Logger.error(e);
		}
		return result;
	}
}
