package cn.brivovia.game9.net.operation;

import android.content.Context;
import android.os.Bundle;

import cn.brivovia.game9.lib.datadroid.exception.ConnectionException;
import cn.brivovia.game9.lib.datadroid.exception.DataException;
import cn.brivovia.game9.lib.datadroid.requestmanager.Request;
import cn.brivovia.game9.model.parcel.other.NotificationResult;
import cn.brivovia.game9.net.cache.CachedRequest;
import cn.brivovia.game9.net.model.NetResponse;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

/**
 * Fetches the pushed notices (getnoticelist.html), sending the client state as "body"; returns
 * them as NotificationResults under "notification_list".
 */
public class NoticeListOperation extends NetOperation {

	@Override
	public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
		CachedRequest cachedRequest = new CachedRequest(context, NetUrlHelper.getUrl(request.getRequestPath(), 3), request);
		HashMap<String, String> query = new HashMap<String, String>();
		query.put("body", request.getString("body"));
		cachedRequest.setParameters(query);
		return handleResponse(request, cachedRequest.connect().body);
	}

	@Override
	protected Bundle parseResponse(NetResponse response) throws DataException {
		if (response.getJson() == null) {
			throw new DataException("bad notice list");
		}
		ArrayList<NotificationResult> notices = new ArrayList<NotificationResult>();
		JSONArray list = response.getJson().optJSONArray("list");
		for (int i = 0; list != null && i < list.length(); i++) {
			if (list.optJSONObject(i) != null) {
				notices.add(NotificationResult.parse(list.optJSONObject(i)));
			}
		}
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("notification_list", notices);
		return bundle;
	}
}
