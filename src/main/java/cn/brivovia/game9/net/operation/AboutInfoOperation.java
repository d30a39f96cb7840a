package cn.brivovia.game9.net.operation;

import android.content.Context;
import android.os.Bundle;

import cn.brivovia.game9.lib.datadroid.exception.ConnectionException;
import cn.brivovia.game9.lib.datadroid.exception.DataException;
import cn.brivovia.game9.lib.datadroid.requestmanager.Request;
import cn.brivovia.game9.net.cache.CachedRequest;
import cn.brivovia.game9.net.model.NetResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the rows of the about page; their JSON array ({content, groupId, name, url} each) is
 * returned as text under "list".
 */
public class AboutInfoOperation extends NetOperation {

	@Override
	public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
		CachedRequest cachedRequest = new CachedRequest(context, NetUrlHelper.getUrl(request.getRequestPath(), 1), request);
		cachedRequest.setEncrypt(true);
		cachedRequest.setGzip(true);
		cachedRequest.setBody(NetUrlHelper.createRequestBody(context).toString());
		return handleResponse(request, cachedRequest.connect().body);
	}

	@Override
	protected Bundle parseResponse(NetResponse response) throws DataException {
		if (!response.isSuccess() || !(response.getData() instanceof JSONObject)) {
			throw new DataException("about info failed: " + response.getCode());
		}
		JSONArray list = ((JSONObject) response.getData()).optJSONArray("list");
		Bundle bundle = new Bundle();
		bundle.putString("list", list == null ? null : list.toString());
		return bundle;
	}
}
