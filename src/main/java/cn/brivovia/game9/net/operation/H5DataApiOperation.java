/*
 * Relays a call from an H5 page to a server URL that the page supplies. It merges the page's data
 * and paging strings into the standard request body, posts it encrypted and gzipped, and returns
 * the whole reply JSON as one string. execute returns null when no url is given. parseResponse
 * never throws and falls back to "{}" when the reply has no JSON.
 */
package cn.brivovia.game9.net.operation;

import android.content.Context;
import android.os.Bundle;

import cn.brivovia.game9.biz.util.GameUtil;
import cn.brivovia.game9.lib.datadroid.exception.ConnectionException;
import cn.brivovia.game9.lib.datadroid.exception.DataException;
import cn.brivovia.game9.lib.datadroid.requestmanager.Request;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.net.model.NetResponse;
import cn.brivovia.game9.net.model.RequestBody;
import cn.brivovia.game9.net.cache.CachedRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * H5接口的统一处理handler, 此类将H5传来的data和参数拼接成请求body, 并将请求结果返回到H5 Note: 要求H5传递完整的body参数
 */
public class H5DataApiOperation extends NetOperation {
	/**
	 * Result key under which the full reply JSON text is stored.
	 */
	public static String responseKey = "response";

	@Override
	public Bundle execute(Context context, Request request)
			throws ConnectionException, DataException {
		String url = request.getString("url");
		Logger.debug("%s H5DataApiOperation url: %s", url, "DataApi#");
		if (url == null) {
			// A missing url returns null rather than an empty Bundle, so callers must check for
			// null.
			return null;
		}

		String data = request.getString("data");
		String page = request.getString("page");

		RequestBody body = NetUrlHelper.createRequestBody(context);

		// 忽略直接传递序列化为String的参数
		try {
			// page must be a JSON object string. If it fails to parse, the JSONException also
			// skips data and imei, and the body is sent with only its defaults.
			JSONObject pageObj = new JSONObject(page);
			body.setPageInfo(pageObj);

			// The data type is chosen by the first character: "[" sets an array and "{" sets an
			// object. Anything else, such as a bare serialized string, leaves the body's data
			// unset, as the note above says.
			if (data.startsWith("[")) {
				JSONArray dataArr = new JSONArray(data);
				body.setData(dataArr);
			} else if (data.startsWith("{")) {
				JSONObject dataObj = new JSONObject(data);
				body.setData(dataObj);
			}

			// The device IMEI is added as an extra only when page and data parsed without error.
			body.putExtra("imei", GameUtil.getImei(context));
		} catch (JSONException e) {
			Logger.error(e);
		}

		Logger.debug("%s H5DataApiOperation execute body : " + body.toString(), "DataApi#");

		// do request and return result
		CachedRequest cachedRequest = new CachedRequest(context, url, request);
		cachedRequest.setEncrypt(true);
		cachedRequest.setGzip(true);

		String bodyStr = body.toString();
		cachedRequest.setBody(bodyStr);
		cn.brivovia.game9.lib.datadroid.network.ConnectionResult result = cachedRequest.connect();

		
		Logger.debug("DataApi# H5DataApiOperation execute result body : " + result.body);

		return handleResponse(request, result.body);
	}

	@Override
	protected Bundle parseResponse(NetResponse responseJson) {
		Bundle result = new Bundle();
		// The entire reply JSON is returned, not only its data part.
		result.putString(responseKey, responseJson.getJson() == null ? "{}"
				: responseJson.getJson().toString());
		return result;
	}

}
