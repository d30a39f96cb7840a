/*
 * Fetches the user's basic profile by posting only the common request body, and returns a UserInfo
 * parcel that holds the user name and custom avatar. An unsuccessful reply throws DataException.
 */
package cn.brivovia.game9.net.operation;

import android.content.Context;
import android.os.Bundle;

import cn.brivovia.game9.lib.datadroid.exception.ConnectionException;
import cn.brivovia.game9.lib.datadroid.exception.DataException;
import cn.brivovia.game9.lib.datadroid.requestmanager.Request;
import cn.brivovia.game9.model.parcel.usercenter.UserInfo;
import cn.brivovia.game9.net.model.NetResponse;
import cn.brivovia.game9.net.model.RequestBody;
import cn.brivovia.game9.net.cache.CachedRequest;

import org.json.JSONObject;

public class UserInfoOperation extends NetOperation {
	@Override
	public Bundle execute(Context context, Request request)
			throws ConnectionException, DataException {
		final String url = NetUrlHelper.getUrl(request.getRequestPath());
		final CachedRequest giftListRequest = new CachedRequest(context, url,
				request);
		giftListRequest.setEncrypt(true);
		giftListRequest.setGzip(true);
		RequestBody body = NetUrlHelper.createRequestBody(context);
		// No data is set, so the body carries only what createRequestBody fills in.
		giftListRequest.setBody(body.toString());
		cn.brivovia.game9.lib.datadroid.network.ConnectionResult response = giftListRequest.connect();
		return handleResponse(request, response.body);
	}

	@Override
	protected Bundle parseResponse(NetResponse responseJson) throws DataException {
		Bundle result = new Bundle();
		if (!responseJson.isSuccess()) {
			throw new DataException();
		}

		// A successful reply whose data is null or lacks a basic object returns an empty Bundle,
		// so callers must handle a missing userInfo.
		JSONObject jsonObj = (JSONObject) responseJson.getData();

		if (jsonObj != null && jsonObj.has("basic")) {
			JSONObject basicInfo = jsonObj.optJSONObject("basic");
			if (basicInfo != null) {
				UserInfo userInfo = new UserInfo();
				// optString gives an empty string for a missing field, so userName and
				// customAvatar can be empty but are never null.
				userInfo.userName = basicInfo.optString("userName");
				userInfo.customAvatar = basicInfo.optString("customAvatar");

				result.putParcelable("userInfo", userInfo);
			}
		}

		return result;
	}

}
