/*
 * Posts the data-package install paths from the request as parameters, with caching off. It
 * returns the packages the server lists as Packet objects under data_package_infos. execute sends
 * the request and passes the raw body on, and parseResponse reads the datapkgApkpkgs array from
 * the reply.
 */
package cn.brivovia.game9.net.operation;

import android.content.Context;
import android.os.Bundle;

import cn.brivovia.game9.lib.datadroid.exception.DataException;
import cn.brivovia.game9.lib.datadroid.network.HttpMethod;
import cn.brivovia.game9.lib.datadroid.requestmanager.Request;
import cn.brivovia.game9.model.pojo.Packet;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.net.cache.CachedRequest;
import cn.brivovia.game9.net.model.NetResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataPackageOperation extends NetOperation {
	
	@Override
	public Bundle execute(Context context, Request request)
			throws cn.brivovia.game9.lib.datadroid.exception.ConnectionException, DataException {
		String command = request.getRequestPath();
		String URL = NetUrlHelper.getUrl(command);
		Logger.debug("%s execute pkg path : " + request.getString("datapkgInstallPaths"), "Pkg#");
		Map<String, String> params = new HashMap<String, String>(0);
		params.put("datapkgInstallPaths", request.getString("datapkgInstallPaths"));
		CachedRequest cachedRequest = new CachedRequest(context, URL, request);
		// With caching off, each call goes to the network instead of reusing a stored reply.
		cachedRequest.setUseCache(false);
		cachedRequest.setPostParams(true);
		cachedRequest.setParameters(params);
		cachedRequest.setMethod(HttpMethod.POST);
		cn.brivovia.game9.lib.datadroid.network.ConnectionResult response = cachedRequest.connect();
		Logger.debug("%s execute result body : " + response.body, "Pkg#");
		return handleResponse(request, response.body);
	}

	/**
	 * @see cn.brivovia.game9.net.operation.NetOperation#parseResponse(cn.brivovia.game9.net.model.NetResponse)
	 */
	@Override
	protected Bundle parseResponse(NetResponse response) {
		ArrayList<Packet> dataPackageInfos = new ArrayList<Packet>(0);
		// A null JSON object yields an empty list. A JSONException, such as one from a missing
		// datapkgApkpkgs key, is only logged, and the packets added so far are returned, so
		// callers cannot tell an error from a reply with no packages.
		try {
			JSONObject dataJson = response.getJson();
			if (dataJson != null) {
				JSONArray dataPkgArr = dataJson
						.getJSONArray("datapkgApkpkgs");
				for (int i = 0; i < dataPkgArr.length(); i++) {
					Packet pkg = Packet
							.parse((JSONObject) dataPkgArr.get(i));
					dataPackageInfos.add(pkg);
				}
			}
		} catch (JSONException e) {
			Logger.error(e);
		}
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("data_package_infos", dataPackageInfos);
		return bundle;
	}

}
