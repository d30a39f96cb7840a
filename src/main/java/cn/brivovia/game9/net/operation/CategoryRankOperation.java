/*
 * Fetches game categories and category rank tag lists in one round trip. execute packs two
 * labelled sub-requests into a JSON array inside the common request body, sends it gzipped and
 * encrypted, and passes the reply body to the inherited handleResponse together with the request.
 * parseResponse finds each sub-reply in the reply object by its label and parses it as its own
 * NetResponse. It then fills a Bundle with a CategoryInfo list and a RankInfo list. The labels
 * written in execute and the keys read in parseResponse must stay identical, or the matching
 * sub-reply is silently skipped.
 */
package cn.brivovia.game9.net.operation;

import android.content.Context;
import android.os.Bundle;

import cn.brivovia.game9.lib.datadroid.requestmanager.Request;
import cn.brivovia.game9.model.pojo.CategoryInfo;
import cn.brivovia.game9.model.pojo.RankInfo;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.net.cache.CachedRequest;
import cn.brivovia.game9.net.model.NetResponse;
import cn.brivovia.game9.net.model.RequestBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryRankOperation extends NetOperation {

	@Override
	public Bundle execute(Context context, Request request) throws cn.brivovia.game9.lib.datadroid.exception.ConnectionException,
			cn.brivovia.game9.lib.datadroid.exception.DataException {
		String reqUrl = NetUrlHelper.getUrl(request.getRequestPath());
		CachedRequest cachedReq = new CachedRequest(context, reqUrl, request);
		cachedReq.setGzip(true);
		cachedReq.setEncrypt(true);

		RequestBody reqBody = NetUrlHelper.createRequestBody(context);
		// Element order in this array does not matter to parsing, because parseResponse looks up
		// sub-replies by label, not by position.
		JSONArray jsonData = new JSONArray();
		try {
			JSONObject params = new JSONObject();
			params.put("type", 5);
			params.put("hasExcellent", 1);
			JSONObject category = NetUrlHelper.buildRequest(
					"a@game.category.getInfo", "game.category.getInfo", params, 
					NetUrlHelper.buildPage(1, 100, ""));
			jsonData.put(category);

			JSONObject rank = NetUrlHelper.buildRequest("b@game.categoryRank.getTagList", 
					"game.categoryRank.getTagList", new JSONObject(), 
					NetUrlHelper.buildPage(1, 100, ""));
			jsonData.put(rank);
			reqBody.setData(jsonData);
		} catch (Exception e) {
			Logger.error(e);
		}
		cachedReq.setBody(reqBody.toString());

		return handleResponse(request, cachedReq.connect().body);
	}

	@Override
	protected Bundle parseResponse(NetResponse resp) throws cn.brivovia.game9.lib.datadroid.exception.DataException {
		Bundle bundle = new Bundle();
		if (resp.isSuccess()) {
			JSONObject jsonObject = (JSONObject) resp.getData();
			try {
				JSONObject category = null;
				if (jsonObject.has("a@game.category.getInfo")) {
					category = jsonObject.getJSONObject("a@game.category.getInfo");
				}
				// suc becomes true when at least one of the two sub-replies reports success, so a
				// Bundle holding only one of the two lists still counts as a result. DataException
				// is thrown only when both sub-replies are missing or failed.
				boolean suc = false;
				if (category != null) {
					NetResponse categoryResponse = new NetResponse(category.toString());
					if (categoryResponse.isSuccess()) {
						// The sub-reply's data is re-parsed from its string form. A non-array
						// value raises JSONException, which the catch below logs; the remaining
						// steps, including the success check, are skipped and the partly filled
						// bundle is returned.
						JSONArray jsonArray = new JSONArray(categoryResponse.getData().toString());
						if (jsonArray != null) {
							List<CategoryInfo> categories = new ArrayList<CategoryInfo>();
							for (int i = 0; i < jsonArray.length(); i++) {
								CategoryInfo categoryInfo = CategoryInfo.parse(jsonArray.getJSONObject(i));
								categories.add(categoryInfo);
							}
							bundle.putParcelableArrayList("categoryList", (ArrayList<CategoryInfo>) categories);
						}
						suc = true;
					}
				}
				JSONObject rank = null;
				if (jsonObject.has("b@game.categoryRank.getTagList")) {
					rank = jsonObject.getJSONObject("b@game.categoryRank.getTagList");
				}
				if (rank != null) {
					NetResponse rankResponse = new NetResponse(rank.toString());
					if (rankResponse.isSuccess()) {
						JSONArray jsonArray = new JSONArray(rankResponse.getData().toString());
						if (jsonArray != null) {
							List<RankInfo> ranks = new ArrayList<RankInfo>();
							for (int i = 0; i < jsonArray.length(); i++) {
								RankInfo rankInfo = RankInfo.parse(jsonArray.getJSONObject(i));
								ranks.add(rankInfo);
							}
							bundle.putParcelableArrayList("rankList", (ArrayList<RankInfo>) ranks);
						}
						suc = true;
					}
				}
				if (!suc) {
					throw new cn.brivovia.game9.lib.datadroid.exception.DataException();
				}
			} catch (JSONException e) {
				Logger.error(e);
			}
		} else {
			throw new cn.brivovia.game9.lib.datadroid.exception.DataException();
		}
		return bundle;
	}

}
