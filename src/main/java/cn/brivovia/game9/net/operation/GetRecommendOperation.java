/*
 * Requests a page of recommendations. execute sends data {"type": "500", "hasAdm": "true"} plus
 * paging from the Request's "page" and "size", encrypted and gzipped, through CachedRequest.
 * parseResponse throws DataException on an unsuccessful response. Otherwise it stores one
 * RecommendData parcel, built from the data object, under "list".
 */
package cn.brivovia.game9.net.operation;

import android.content.Context;
import android.os.Bundle;

import cn.brivovia.game9.lib.datadroid.exception.ConnectionException;
import cn.brivovia.game9.lib.datadroid.exception.DataException;
import cn.brivovia.game9.lib.datadroid.requestmanager.Request;
import cn.brivovia.game9.model.parcel.recommend.RecommendData;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.net.cache.CachedRequest;
import cn.brivovia.game9.net.model.NetResponse;
import cn.brivovia.game9.net.model.RequestBody;

import org.json.JSONObject;

public class GetRecommendOperation extends NetOperation {
	@Override
	public Bundle execute(Context context, Request netRequest) throws ConnectionException, DataException {

		String url = NetUrlHelper.getUrl(netRequest.getRequestPath());
		CachedRequest request = new CachedRequest(context, url, netRequest);
		request.setEncrypt(true);
		request.setGzip(true);

		RequestBody body = NetUrlHelper.createRequestBody(context);
		JSONObject dataJson = new JSONObject();

		try {
			// Both values are sent as JSON strings, not as a number or a boolean.
			dataJson.put("type", "500");
			dataJson.put("hasAdm", "true");
			body.setData(dataJson);
			// In the same try as setData, so a failure above skips paging, while the request is
			// still sent.
			body.setPage(netRequest.getInt("page"), netRequest.getInt("size"), "");

		} catch (Exception e) {
			Logger.warn(e);
		}

		request.setBody(body.toString());
		cn.brivovia.game9.lib.datadroid.network.ConnectionResult result = request.connect();
		return handleResponse(netRequest,result.body);
	}

	@Override
	protected Bundle parseResponse(NetResponse response) throws DataException {
		Bundle result = new Bundle();
		if (!response.isSuccess()) {
			throw new DataException();
		}

		RecommendData recommendData = RecommendData.parse((JSONObject) response.getData());
		// Despite the key name, this is a single parcel, not a list.
		result.putParcelable("list", recommendData);

		return result;
	}
}
