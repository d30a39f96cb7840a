/*
 * Looks up a game id by package name. execute sends {"pkgName": ...} with paging taken from the
 * Request's "page" and "size". parseResponse copies the page total into "count". It adds "gameId"
 * only when exactly one match comes back. An unsuccessful response yields an empty bundle rather
 * than an exception.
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
import cn.brivovia.game9.net.model.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetGameIdOperation extends NetOperation {

    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
        
        String url = NetUrlHelper.getUrl(request.getRequestPath());
        CachedRequest cachedRequest = new CachedRequest(context, url, request);
        cachedRequest.setEncrypt(true);
        cachedRequest.setGzip(true);
        
        RequestBody requestBody = NetUrlHelper.createRequestBody(context);
        JSONObject json_data = new JSONObject();
        try {
            json_data.put("pkgName", request.getString("pkgName"));
            requestBody.setData(json_data);
            
            // Paging shares the try with setData, so if an earlier step throws, paging is skipped,
            // yet the request is still sent.
            requestBody.setPage(request.getInt("page"), request.getInt("size"), "");
        } catch (Exception e) {
            Logger.warn(e);
        }
        
        cachedRequest.setBody(requestBody.toString());
        
        cn.brivovia.game9.lib.datadroid.network.ConnectionResult response = cachedRequest.connect();
        
        return handleResponse(request, response.body);
    }

    @Override
    protected Bundle parseResponse(NetResponse response) {
        
        Bundle result = new Bundle();
        if (response.isSuccess()) {
        	  try {
				// The cast comes before the page is read, so data that is not an object skips
				// everything, even "count".
				JSONObject data = (JSONObject) response.getData();
				int count = 0;
				
				JSONObject pageJson = response.getPage();
				if (pageJson != null) {
				    // A missing total throws and is caught below, so the bundle stays empty.
				    count = pageJson.getInt("total");
				    result.putInt("count", count);
				}
				
				// Example: total 1 and list [{"game":{"id":42}}] give count 1 and gameId 42. Total
				// 3 gives count 3 and no gameId.
				if (count == 1) {// 只有当返回包中count等于1时才返回data中的值
					if (data != null && data.has("list")) {
						JSONArray jsonArray = data.getJSONArray("list");
						if (jsonArray != null && jsonArray.length() == 1) {
							JSONObject gameJson = jsonArray.getJSONObject(0);
							JSONObject baseJson = gameJson.getJSONObject("game");
							result.putInt("gameId", baseJson.getInt("id"));
						}
					}
				}
			} catch (Exception e) {
			    // Keys already added stay in the bundle, so "count" can be present without
			    // "gameId".
			    Logger.error(e);
			}
        }

        return result;
    }

}
