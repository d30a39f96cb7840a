/*
 * Runs one gift search on a background thread and stores the outcome as a status JSON string in
 * result, which GiftSearchManager can read at any time. The task starts at status 1, becomes -1
 * when no response arrives, and becomes 2 with the server JSON under result.
 */
package cn.brivovia.game9.api.bridge;

import android.os.AsyncTask;

import cn.brivovia.game9.api.request.ApiClient;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.module.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在后台请求礼包接口，结果以json字符串保存在result中
 */
class SearchTask extends AsyncTask<String, Void, JSONObject> {

	String result;
	private String url;
	private JSONObject netParam;

	public SearchTask(String url, String netParam) {
		this.url = url;
		try {
			// netParam must be a JSON object holding data and page objects, because doInBackground
			// reads both.
			this.netParam = new JSONObject(netParam);
		} catch (JSONException e) {
			Logger.logException(e);
		}
		this.result = "{\"status\":1}";
	}

	@Override
	protected JSONObject doInBackground(String... params) {
		JSONObject request = null;
		try {
			// The execute() varargs are unused; every input comes from the constructor.
			request = ApiClient.postJsonWithPage(netParam.getJSONObject("data"), netParam.getJSONObject("page"), BrivoViaClientApplication.getInstance(), url);
		} catch (JSONException e) {
			Logger.logException(e);
		}
		return request;
	}

	@Override
	protected void onPostExecute(JSONObject request) {
		JSONObject result = new JSONObject();
		if (request == null) {
			this.result = "{\"status\":-1}";
		} else {

			try {
				result.put("result", request);
				result.put("status", 2);
			} catch (JSONException e) {
				Logger.logException(e);
			}
			this.result = result.toString();
		}
		Logger.debug("%s onPostExecute searchResult: %s", "Gift#", this.result);

	}

}
