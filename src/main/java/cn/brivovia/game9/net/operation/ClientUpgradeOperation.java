/*
 * Requests client upgrade information through a cached request whose parameters are the API
 * version and the version code taken from the incoming request. The raw body goes to the inherited
 * handleResponse. parseResponse then turns the parsed reply into a ClientUpgradeResult stored
 * under KEY_NEW_VERSION_INFOS.
 */
package cn.brivovia.game9.net.operation;

import android.content.Context;
import android.os.Bundle;

import cn.brivovia.game9.lib.datadroid.exception.DataException;
import cn.brivovia.game9.lib.datadroid.requestmanager.Request;
import cn.brivovia.game9.model.parcel.other.ClientUpgradeResult;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.net.cache.CachedRequest;
import cn.brivovia.game9.net.model.NetResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ClientUpgradeOperation extends NetOperation{
	
	/**
	 * KEY_API_VERSION and KEY_VERSION_CODE serve both as the Request keys read in execute and as
	 * the parameter names sent to the server, so renaming one changes both.
	 */
	public static String KEY_API_VERSION = "api_version";
	public static String KEY_VERSION_CODE = "vc";
	/**
	 * Bundle key under which parseResponse stores the parsed upgrade result.
	 */
	public static String KEY_NEW_VERSION_INFOS = "newVersionInfos"; 

	@Override
	public Bundle execute(Context context, Request request)
			throws cn.brivovia.game9.lib.datadroid.exception.ConnectionException, DataException {
		String requestPath = request.getRequestPath();
		String URL = NetUrlHelper.getUrl(requestPath, 1);
		CachedRequest cachedRequest = new CachedRequest(context, URL, request);
		Map<String, String> statusMap = new HashMap<String, String>();
		
		//设置缓存状态查询项
		statusMap.put(KEY_API_VERSION, request.getString(KEY_API_VERSION));
		statusMap.put(KEY_VERSION_CODE, request.getString(KEY_VERSION_CODE));
		cachedRequest.setParameters(statusMap);
		cn.brivovia.game9.lib.datadroid.network.ConnectionResult response = cachedRequest.connect();
		return handleResponse(request, response.body);
	}
	
	/**
	 * @see cn.brivovia.game9.net.operation.NetOperation#parseResponse(cn.brivovia.game9.net.model.NetResponse)
	 */
	@Override
	protected Bundle parseResponse(NetResponse response) throws DataException {
		Bundle bundle = new Bundle();
		// A null response, missing JSON or an empty object "{}" all throw DataException rather than returning
		// an empty Bundle.
		if (response == null || response.getJson() == null || response.getJson().toString().equals("{}")) {
			throw new DataException();
		} else {
			try {
				JSONObject dataObj = response.getJson();
				if (dataObj != null) {
					bundle.putParcelable(KEY_NEW_VERSION_INFOS, ClientUpgradeResult.parse(dataObj));
				}
			} catch (Exception e) {
				Logger.warn(e);
				throw new DataException();
			}
		}
		return bundle;
	}
}
