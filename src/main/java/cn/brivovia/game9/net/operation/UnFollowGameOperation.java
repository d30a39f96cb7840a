/*
 * Unfollows one or more games. execute turns a comma-separated id string into a JSON integer array
 * inside the common encrypted body. parseResponse turns the reply into a list of FollowResult
 * entries plus a ResultState carrying the reply's code and message. parseResponse never throws:
 * failures show up as a null "list" alongside the code in "state".
 */
package cn.brivovia.game9.net.operation;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import cn.brivovia.game9.lib.datadroid.requestmanager.Request;
import cn.brivovia.game9.model.pojo.FollowResult;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.net.cache.CachedRequest;
import cn.brivovia.game9.net.model.NetResponse;
import cn.brivovia.game9.net.model.RequestBody;
import cn.brivovia.game9.net.model.ResultState;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 取消关注游戏
 */
public class UnFollowGameOperation extends NetOperation {

	@Override
	public Bundle execute(Context context, Request request) throws cn.brivovia.game9.lib.datadroid.exception.ConnectionException,
			cn.brivovia.game9.lib.datadroid.exception.DataException {

		String reqUrl = NetUrlHelper.getUrl(request.getRequestPath());
		CachedRequest cachedReq = new CachedRequest(context, reqUrl, request);
		cachedReq.setGzip(true);
		cachedReq.setEncrypt(true);

		JSONObject jsonData = new JSONObject();
		RequestBody reqBody = NetUrlHelper.createRequestBody(context);
		try {
			// Every item must be a plain integer: "12,34" becomes [12,34]. Input like "12, 34" or
			// an empty string makes Integer.valueOf throw NumberFormatException, which this catch
			// does not handle, so execute exits before any request is sent.
			String idList = request.getString("gameIds");
			String items[] = idList.split(",");
			JSONArray ary = new JSONArray();
			for (String item : items) {
				ary.put(Integer.valueOf(item));
			}
			jsonData.put("gameIds",ary);
			reqBody.setData(jsonData);
		} catch (JSONException e) {
			Logger.error(e);
		}
		cachedReq.setBody(reqBody.toString());
		cn.brivovia.game9.lib.datadroid.network.ConnectionResult result = cachedReq.connect();
		Logger.debug("%s UnFollowGameOperation get result %s", "follow", result.body);

		return handleResponse(request, result.body);
	}

	@Override
	protected Bundle parseResponse(NetResponse resp) {
		Bundle data = new Bundle();
		try{
		// A code of 5000014 is accepted alongside success or empty replies. The list is filled
		// only when the code is 2000000 and the data is a JSON array; otherwise the bundle carries
		// just the state.
		if (resp.isSuccessOrEmpty() || 5000014 == resp.getCode()) {
			if (resp.getCode() == 2000000 && resp.getData() instanceof JSONArray) {
				ArrayList<Parcelable> list = new ArrayList<Parcelable>();
				JSONArray array = (JSONArray)resp.getData();
				for (int i =0;i<array.length();i++) {
					FollowResult result = FollowResult.parse(array.getJSONObject(i));
					list.add(result);
				}
				data.putParcelableArrayList("list", list);
			}
		} else {
			data.putParcelableArrayList("list", null);
			// This DataException is caught by the handler below, so it never leaves the method and
			// only leads to a warning log.
			throw new cn.brivovia.game9.lib.datadroid.exception.DataException();
		}
		}catch(Exception e){
			data.putParcelableArrayList("list", null);
			Logger.warn(e);
		}
		// The state is attached on every path, including the caught-failure ones, so callers can
		// always read the server's code and message.
		final ResultState state = new ResultState();
		state.code = resp.getCode();
		state.msg = resp.getMsg();

		data.putParcelable("state", state);
		return data;
	}
}
