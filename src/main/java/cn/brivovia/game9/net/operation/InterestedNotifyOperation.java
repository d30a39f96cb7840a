/*
 * Fetches the list of follow messages. The request sets isNotify and, when the caller supplies
 * one, a typeId. The reply's data.list array is parsed item by item into FollowMessage parcels,
 * which are returned under list. parseResponse never throws: an unsuccessful reply or a missing
 * list gives an empty Bundle, and any parse error is logged as a warning.
 */
package cn.brivovia.game9.net.operation;

import android.content.Context;
import android.os.Bundle;

import cn.brivovia.game9.lib.datadroid.exception.ConnectionException;
import cn.brivovia.game9.lib.datadroid.exception.DataException;
import cn.brivovia.game9.lib.datadroid.requestmanager.Request;
import cn.brivovia.game9.model.parcel.other.FollowMessage;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.net.model.NetResponse;
import cn.brivovia.game9.net.model.RequestBody;
import cn.brivovia.game9.net.cache.CachedRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关注消息list
 */
public class InterestedNotifyOperation extends NetOperation {

	@Override
	public Bundle execute(Context context, Request request)
			throws ConnectionException, DataException {
		final String url = NetUrlHelper.getUrl(request.getRequestPath());
		final CachedRequest tagListRequest = new CachedRequest(context, url, request);
		tagListRequest.setEncrypt(true);
		tagListRequest.setGzip(true);

		JSONObject jsonData = new JSONObject();
		RequestBody body = NetUrlHelper.createRequestBody(context);
		try {
			// typeId is sent only when the request contains it, so its absence sends no typeId at
			// all rather than some default such as 0.
			if (request.contains("typeId")) {
				jsonData.put("typeId", request.getInt("typeId"));
			}
			// isNotify is sent as true on every call.
			jsonData.put("isNotify", true);
			body.setData(jsonData);
		} catch (JSONException e) {
			Logger.error(e);
		}
		
		tagListRequest.setBody(body.toString());
		
		Logger.debug("%s InterestedNotifyOperation execute body : %s", "Interest#", body);
		
		cn.brivovia.game9.lib.datadroid.network.ConnectionResult response = tagListRequest.connect();
		
		Logger.debug("%s InterestedNotifyOperation execute result body : %s", "Interest#", response.body);
		
		return handleResponse(request, response.body);
	}

	@Override
	protected Bundle parseResponse(NetResponse responseJson) {
		Bundle result = new Bundle();
		try {
			if (responseJson.isSuccess()) {
				JSONArray jsonArr = ((JSONObject) responseJson.getData()).optJSONArray("list");
				if (null != jsonArr) {
					// The list is sized to the array up front. An empty array still yields an
					// empty list under list, whereas a missing array leaves the key out.
					ArrayList<FollowMessage> parcels = new ArrayList<FollowMessage>(
							jsonArr.length());
					for (int i = 0; i < jsonArr.length(); ++i) {

						JSONObject itemObj = jsonArr.getJSONObject(i);
						FollowMessage message = FollowMessage.parse(itemObj);

						parcels.add(message);
					}
					// The list is stored only after every item has parsed. A failure partway, for
					// example at item 3 of 10, leaves no list in the Bundle at all.
					result.putParcelableArrayList("list", parcels);
				}
			}
		} catch (Exception e) {
			Logger.warn(e);
		}

		return result;
	}

}
