/*
 * Sends a device report in the common encrypted, gzipped request body: a build string, the IMSI,
 * the app's version code and an initState value. parseResponse yields no data. It returns null
 * when the reply counts as success or empty and throws DataException otherwise, so callers learn
 * only whether the report was accepted.
 */
package cn.brivovia.game9.net.operation;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.brivovia.game9.biz.util.PackageUtil;
import cn.brivovia.game9.lib.datadroid.requestmanager.Request;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.net.cache.CachedRequest;
import cn.brivovia.game9.net.model.NetResponse;
import cn.brivovia.game9.net.model.RequestBody;

import org.json.JSONObject;

public class ReportDeviceInfoOperation extends NetOperation {

	@Override
	public Bundle execute(Context context, Request request) throws cn.brivovia.game9.lib.datadroid.exception.ConnectionException,
			cn.brivovia.game9.lib.datadroid.exception.DataException {
		String reqUrl = NetUrlHelper.getUrl(request.getRequestPath());
		Logger.debug(reqUrl);
		CachedRequest cachedReq = new CachedRequest(context, reqUrl, request);
		cachedReq.setGzip(true);
		cachedReq.setEncrypt(true);				
		RequestBody reqBody = NetUrlHelper.createRequestBody(context);
		try {
			// TextUtils.isEmpty is true for both null and "", so a missing build value is sent as
			// an empty string rather than left out. The imsi field below follows the same rule.
			if (TextUtils.isEmpty(request.getString("build"))) {
				reqBody.putExtra("build", "");
			}else{
				reqBody.putExtra("build", request.getString("build"));
			}
			if (TextUtils.isEmpty(request.getString("imsi"))) {
				reqBody.putExtra("imsi", "");
			}else{
				reqBody.putExtra("imsi", request.getString("imsi"));
			}
			// versionCode is read from the installed package through PackageUtil, not taken from
			// the request.
			reqBody.putExtra("versionCode", PackageUtil.getVersionCode(context));

			JSONObject jsonData = new JSONObject();
			jsonData.put("initState", request.getInt("initState"));
			reqBody.setData(jsonData);
		} catch (Exception e) {
			Logger.error(e);
		}
		Logger.debug(reqBody.toString());
		cachedReq.setBody(reqBody.toString());
		cn.brivovia.game9.lib.datadroid.network.ConnectionResult result = cachedReq.connect();
		Logger.debug(result.body);
		return handleResponse(request, result.body);
	}

	@Override
	protected Bundle parseResponse(NetResponse resp) throws cn.brivovia.game9.lib.datadroid.exception.DataException  {
		Bundle data = null;
		if (!resp.isSuccessOrEmpty()) {
			throw new cn.brivovia.game9.lib.datadroid.exception.DataException();
		}				
		return data;
	}
}
