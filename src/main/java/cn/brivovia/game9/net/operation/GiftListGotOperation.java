/*
 * Fetches the list of gifts already received by posting only the common request body. On success,
 * parseResponse returns the data array as a string under data. A failed reply with code 5000014 is
 * returned as code and msg instead of raising DataException, and every other failing code throws.
 */
package cn.brivovia.game9.net.operation;

import android.content.Context;
import android.os.Bundle;

import cn.brivovia.game9.lib.datadroid.exception.ConnectionException;
import cn.brivovia.game9.lib.datadroid.exception.DataException;
import cn.brivovia.game9.lib.datadroid.requestmanager.Request;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.net.model.NetResponse;
import cn.brivovia.game9.net.model.RequestBody;
import cn.brivovia.game9.net.cache.CachedRequest;

import org.json.JSONArray;

public class GiftListGotOperation extends NetOperation {
	@Override
	public Bundle execute(Context context, Request request)
			throws ConnectionException, DataException {
		final String url = NetUrlHelper.getUrl(request.getRequestPath());
		final CachedRequest giftListRequest = new CachedRequest(context, url,
				request);
		giftListRequest.setEncrypt(true);
		giftListRequest.setGzip(true);

		// No data is set, so the body carries only what createRequestBody fills in.
		RequestBody body = NetUrlHelper.createRequestBody(context);
		
		Logger.debug("%s GiftListGotOperation execute body: %s", "Gift#", body);
		
		giftListRequest.setBody(body.toString());

		cn.brivovia.game9.lib.datadroid.network.ConnectionResult response = giftListRequest.connect();
		return handleResponse(request, response.body);
	}

	@Override
	protected Bundle parseResponse(NetResponse responseJson) throws DataException {
		Bundle result = new Bundle();
		if (responseJson.isSuccess()) {
			result.putString("data", ((JSONArray)responseJson.getData()).toString());
		} else {
			// Only this exact code is treated as a normal result: it yields a Bundle with code and
			// msg but no data key. Any other code on a failed reply throws.
			if (5000014 != responseJson.getCode()) {
				throw new DataException();
			} else {
				result.putInt("code", responseJson.getCode());
				result.putString("msg", responseJson.getMsg());
			}
		}
		return result;
	}

}
