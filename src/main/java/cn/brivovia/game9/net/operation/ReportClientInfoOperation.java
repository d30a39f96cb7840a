/*
 * Reports the client's uuid, an optional ucid and a non-WiFi network type to a URL built with an
 * extra argument of 5. It sends the bare JSON object rather than the shared RequestBody wrapper,
 * signed, gzipped, encrypted and marked as JSON content. The reply is not parsed: execute returns
 * null after connect, and parseResponse also returns null.
 */
package cn.brivovia.game9.net.operation;

import android.content.Context;
import android.os.Bundle;

import cn.brivovia.game9.lib.datadroid.requestmanager.Request;
import cn.brivovia.game9.lib.net.NetworkState;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.net.cache.CachedRequest;
import cn.brivovia.game9.net.model.NetResponse;

import org.json.JSONObject;

public class ReportClientInfoOperation extends NetOperation {

	@Override
	public Bundle execute(Context context, Request request)
			throws cn.brivovia.game9.lib.datadroid.exception.ConnectionException {
		String reqUrl = NetUrlHelper.getUrl(request.getRequestPath(), 5);
		CachedRequest cachedReq = new CachedRequest(context, reqUrl, request);
		Logger.debug(reqUrl);
		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put("uuid", request.getString("uuid"));
			// A ucid of 0 is treated as absent and left out. Any other value is sent as its
			// decimal string, for example 1234 becomes "1234".
			if (request.getInt("ucid") != 0) {
				jsonData.put("ucid", String.valueOf(request.getInt("ucid")));
			}
			// WIFI is the default network type, so it is not reported
			if (!NetworkState.WIFI.getValue().equals(request.getString("nt"))) {
				jsonData.put("nt", request.getString("nt"));
			}
		} catch (Exception e) {
			Logger.error(e);
		}
		Logger.debug(jsonData.toString());

		cachedReq.setEncrypt(true);
		cachedReq.setGzip(true);
		cachedReq.setSign(true);
		cachedReq.setJsonContent(true);
		cachedReq.setBody(jsonData.toString());
		cachedReq.setClientTag("BrivoViaClient");
		cachedReq.connect();
		return null;
	}

	@Override
	protected Bundle parseResponse(NetResponse resp) {
		return null;
	}

}
