/*
 * Fetches the booked gift list by posting an encrypted, gzipped body that carries the caller's
 * sync type, then returns the server's data array as a string. execute builds and sends the
 * request and passes the reply body to the inherited handleResponse. parseResponse is this class's
 * hook for turning a NetResponse into the result Bundle, and it throws DataException on any
 * unsuccessful reply.
 */
package cn.brivovia.game9.net.operation;

import android.content.Context;
import android.os.Bundle;

import cn.brivovia.game9.api.bridge.gift.SyncGiftBookRequest;
import cn.brivovia.game9.lib.datadroid.exception.ConnectionException;
import cn.brivovia.game9.lib.datadroid.exception.DataException;
import cn.brivovia.game9.lib.datadroid.requestmanager.Request;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.net.model.NetResponse;
import cn.brivovia.game9.net.model.RequestBody;
import cn.brivovia.game9.net.cache.CachedRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiftListBookedOperation extends NetOperation {
	@Override
	public Bundle execute(Context context, Request request)
			throws ConnectionException, DataException {
		final String url = NetUrlHelper.getUrl(request.getRequestPath());
		final CachedRequest giftListRequest = new CachedRequest(context, url,
				request);
		giftListRequest.setEncrypt(true);
		giftListRequest.setGzip(true);

		RequestBody body = NetUrlHelper.createRequestBody(context);
		JSONObject param = new JSONObject();
		try {
			// The sync type is read as an int under the same key that SyncGiftBookRequest defines.
			// If the put fails, the error is logged and the body goes out without data.
			param.put(SyncGiftBookRequest.syncTypeKey, request
					.getInt(SyncGiftBookRequest.syncTypeKey));
			body.setData(param);
		} catch (Exception e) {
			Logger.error(e);
		}

		giftListRequest.setBody(body.toString());
		
		Logger.debug("%s GiftListBookedOperation execute body: %s", "Gift#", body);
		
		cn.brivovia.game9.lib.datadroid.network.ConnectionResult response = giftListRequest.connect();
		
		Logger.debug("%s GiftListBookedOperation execute result: %s", "Gift#", response.body);
		
		return handleResponse(request, response.body);
	}

	@Override
	protected Bundle parseResponse(NetResponse responseJson) throws DataException {
		Bundle result = new Bundle();
		if (!responseJson.isSuccess()) {
			throw new DataException();
		}

		// A successful reply's data must be a JSON array. It is passed on as text under giftDetail
		// for the caller to parse.
		JSONArray giftDetailArr = (JSONArray) responseJson.getData();
		result.putString("giftDetail", giftDetailArr.toString());
		return result;
	}

}
