/*
 * Submits a user report as request parameters: game id, name and version, content, device model,
 * report type, uid, phone and email. Unlike the other operations, it sets neither gzip nor
 * encryption. parseResponse reads the reply's top-level status string and flags success under
 * SUBMIT_REPORT_KEY, and it never throws.
 */
package cn.brivovia.game9.net.operation;

import android.content.Context;
import android.os.Bundle;

import cn.brivovia.game9.lib.datadroid.requestmanager.Request;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.net.cache.CachedRequest;
import cn.brivovia.game9.net.model.NetResponse;

import java.util.HashMap;

import org.json.JSONObject;

public class SubmitReportOperation extends NetOperation {

	/**
	 * Each key names both the field read from the Request and the parameter sent, so changing a
	 * value changes the wire name too.
	 */
	public static String GAME_ID_KEY = "gameid";
	public static String GAME_NAME_KEY = "gamename";
	public static String GAME_VERSION_KEY = "gameversion";
	public static String CONTENT_KEY = "content";
	public static String MODEL_KEY = "model";
	public static String REPORT_TYPE_KEY = "reporttype";
	public static String UID_KEY = "uid";
	public static String TEL_KEY = "tel";
	public static String EMAIL_KEY = "email";
	public static String SUBMIT_REPORT_KEY = "sumbitReport";
	
	@Override
	public Bundle execute(Context context, Request request) throws cn.brivovia.game9.lib.datadroid.exception.ConnectionException,
			cn.brivovia.game9.lib.datadroid.exception.DataException {
		String requestPath = request.getRequestPath();
		String url;
		url = NetUrlHelper.getUrl(requestPath);

		CachedRequest cachedRequest = new CachedRequest(context, url, request);
		// This map carries every report field and is passed to setParameters below.
		HashMap<String, String> header = new HashMap<String, String>();

		// 获取数据
		header.put(GAME_ID_KEY, request.getString(GAME_ID_KEY));
		header.put(GAME_NAME_KEY, request.getString(GAME_NAME_KEY));
		header.put(GAME_VERSION_KEY, request.getString(GAME_VERSION_KEY));
		header.put(CONTENT_KEY, request.getString(CONTENT_KEY));
		header.put(MODEL_KEY, request.getString(MODEL_KEY));
		header.put(REPORT_TYPE_KEY, request.getString(REPORT_TYPE_KEY));
		header.put(UID_KEY, request.getString(UID_KEY));
		header.put(TEL_KEY, request.getString(TEL_KEY));
		header.put(EMAIL_KEY, request.getString(EMAIL_KEY));
		
		
		cachedRequest.setParameters(header);
		String originData = cachedRequest.connect().body;
		
		return handleResponse(request,originData);
	}

	@Override
	protected Bundle parseResponse(NetResponse resp) {
		Bundle bundle = new Bundle();
		try {

			JSONObject jsonObject = resp.getJson();
			// Only a status of exactly "000000" sets the flag. A missing status field throws
			// JSONException, which is logged as a warning. Every other reply returns an empty
			// bundle, so callers must treat an absent flag as failure.
			if (jsonObject != null
					&& "000000".equals(jsonObject.getString("status"))) {
				bundle.putBoolean(SUBMIT_REPORT_KEY, true);
				return bundle;
			} 
		} catch (Exception e) {
			Logger.warn(e);
		}
		return bundle;
	}


}
