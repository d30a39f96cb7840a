/*
 * Fetches the discovery list and the server's current time in one encrypted batch. A local copy of
 * the list and the last seen server time are kept in shared preferences under
 * pref_key_discovery_list and pref_key_discovery_last_time. execute sends two entries, aliased
 * serverInfo and DiscoveryData; the second carries flag info built from the stored list.
 * parseResponse returns the stored list unchanged when the server time equals the stored time;
 * otherwise mergeDiscoveryList combines the reply with the stored list, saves both values and
 * returns the new list.
 */
package cn.brivovia.game9.net.operation;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.lib.datadroid.exception.DataException;
import cn.brivovia.game9.lib.datadroid.requestmanager.Request;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.net.cache.CachedRequest;
import cn.brivovia.game9.net.model.NetResponse;
import cn.brivovia.game9.net.model.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscoveryOperation extends NetOperation {

	@Override
	public Bundle execute(Context context, Request request)
			throws cn.brivovia.game9.lib.datadroid.exception.ConnectionException, DataException {
		String requestPath = request.getRequestPath();
		String requestUrl = NetUrlHelper.getUrl(requestPath);
		
		CachedRequest cachedRequest = new CachedRequest(context, requestUrl,
				request);
		cachedRequest.setJsonContent(true);
		cachedRequest.setEncrypt(true);
		RequestBody body = NetUrlHelper.createRequestBody(context);
		JSONArray packageInfoRequestList = new JSONArray();
		try {
			// The aliases serverInfo and DiscoveryData are the keys that extractServerTime and
			// mergeDiscoveryList later read from the reply data, so they must stay in step.
			packageInfoRequestList.put(NetUrlHelper.buildRequest("serverInfo",
					"client.basic.getServerInfo", null, null));

			JSONObject params = buildFlagParams();
			packageInfoRequestList.put(NetUrlHelper.buildRequest("DiscoveryData", "layout.discovery.getList", params, null));
			
			body.setData(packageInfoRequestList);
		} catch (Exception e) {
			Logger.error(e);
		}
		cachedRequest.setBody(body.toString());
		cn.brivovia.game9.lib.datadroid.network.ConnectionResult response = cachedRequest.connect();
		return handleResponse(request, response.body);
	}

	@Override
	protected Bundle parseResponse(NetResponse response) throws DataException {
		Bundle bundle = new Bundle();
		if (!response.isSuccess()) {
			throw new DataException();
		} else {
			String latestTime = BrivoViaClientApplication.getInstance()
					.getPrefs().getString("pref_key_discovery_last_time",
							"0000-00-00 00:00:00");
			// Both sides default to the same placeholder time. If no time is stored and serverInfo
			// lacks data.currTime, the two compare equal and the stored list, which may be null,
			// is returned without a merge.
			String currentTime = extractServerTime(response.getData().toString());
			if (latestTime.equals(currentTime)) {
				bundle.putString(
						"discovery_list",
						BrivoViaClientApplication.getInstance().getPrefs()
								.getString("pref_key_discovery_list", null));
			} else {
				bundle.putString("discovery_list",
						mergeDiscoveryList(response.getData().toString()));
			}
		}
		return bundle;
	}

	/**
	 * Sends only stored items whose lasttime differs from the placeholder, each as code plus
	 * lastTime (note the key's changed case). With no stored list the result is an empty object
	 * with no flagInfos key; a JSON error, such as an item without lasttime, also leaves flagInfos
	 * out.
	 */
	private JSONObject buildFlagParams() {
		JSONObject flagInfos = new JSONObject();
		JSONArray ret = new JSONArray();
		String str = BrivoViaClientApplication.getInstance().getPrefs()
				.getString("pref_key_discovery_list", null);
		if (str != null) {
			try {
				JSONArray arr = new JSONArray(str);
				for (int i = 0; i < arr.length(); i++) {
					JSONObject param = new JSONObject();
					JSONObject t = arr.getJSONObject(i);
					if (!(t.get("lasttime").equals("0000-00-00 00:00:00"))) {
						param.put("code", t.get("code"));
						param.put("lastTime", t.get("lasttime"));
						ret.put(param);
					}
				}
				flagInfos.put("flagInfos", ret);
			} catch (JSONException e) {
				Logger.error(e);
			}
		}
		return flagInfos;
	}

	/**
	 * The server list decides which items are kept and in what order; stored items whose code no
	 * longer appears are dropped. On the first run every server item gets the placeholder lasttime
	 * and a clickstate of "0".
	 */
	private String mergeDiscoveryList(String RetString) {
		JSONArray ret = null;
		JSONObject e = null;
		String str = BrivoViaClientApplication.getInstance().getPrefs()
				.getString("pref_key_discovery_list", null);

		if (str == null) {
			try {
				ret = new JSONArray();
				e = new JSONObject(RetString);
				JSONObject discoveryData = e
						.optJSONObject("DiscoveryData");
				JSONArray serverList = discoveryData.getJSONObject("data")
						.getJSONArray("list");
				for (int i = 0; i < serverList.length(); i++) {
					JSONObject t = serverList.getJSONObject(i);
					t.put("lasttime", "0000-00-00 00:00:00");
					t.put("clickstate", "0");
					ret.put(t);
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

		} else {
			try {
				ret = new JSONArray();

				JSONArray arr = new JSONArray(str);
				e = new JSONObject(RetString);
				JSONObject discoveryData = e
						.optJSONObject("DiscoveryData");
				JSONArray serverList = discoveryData.getJSONObject("data")
						.getJSONArray("list");
				boolean hasOldItem = false;
				for (int i = 0; i < serverList.length(); i++) {
					JSONObject t = serverList.getJSONObject(i);
					String code = t.getString("code");
					hasOldItem = false;
					for (int j = 0; j < arr.length(); j++) {
						JSONObject t1 = arr.getJSONObject(j);
						// A matching stored item is updated in place with the server's fields and
						// keeps its own lasttime. Its clickstate is reset to "0" on every merge.
						if (code.equals(t1.get("code"))) {
							t1.put("summary", t.getString("summary"));
							t1.put("flagNum", t.getString("flagNum"));
							t1.put("imageUrl", t.getString("imageUrl"));
							t1.put("iconUrl", t.getString("iconUrl"));
							t1.put("name", t.getString("name"));
							t1.put("groupCode", t.getString("groupCode"));
							t1.put("code", t.getString("code"));
							t1.put("effectType", t.getString("effectType"));
							t1.put("flagType", t.getString("flagType"));
							t1.put("url", t.getString("url"));
							t1.put("clickstate", "0");
							t1.put("loginFlag", t.getInt("loginFlag"));
							t1.put("loginWord", t.getString("loginWord"));
							hasOldItem = true;
							ret.put(t1);
							break;
						}
					}
					// Items new to the client get only the listed fields, plus the placeholder
					// lasttime and a clickstate of "0"; any other server fields are not stored.
					if (hasOldItem == false) {
						JSONObject dd = new JSONObject();
						dd.put("summary", t.getString("summary"));
						dd.put("flagNum", t.getString("flagNum"));
						dd.put("imageUrl", t.getString("imageUrl"));
						dd.put("iconUrl", t.getString("iconUrl"));
						dd.put("name", t.getString("name"));
						dd.put("groupCode", t.getString("groupCode"));
						dd.put("code", t.getString("code"));
						dd.put("effectType", t.getString("effectType"));
						dd.put("flagType", t.getString("flagType"));
						dd.put("url", t.getString("url"));
						dd.put("clickstate", "0");
						dd.put("loginFlag", t.getInt("loginFlag"));
						dd.put("loginWord", t.getString("loginWord"));
						dd.put("lasttime", "0000-00-00 00:00:00");

						ret.put(dd);

					}
				}
			} catch (JSONException e1) {
				// After a JSON error, the items merged so far are still saved and returned below.
				Logger.error(e1);
			}
		}

		// Reads currTime from the reply object parsed above. A JSON error stores null, and
		// putString with null removes the key, so the next parse falls back to the placeholder
		// time.
		String serverTime = null;
		try {
			JSONObject serverInfo = e.optJSONObject("serverInfo");
			serverTime = serverInfo.getJSONObject("data").getString(
					"currTime");

		} catch (JSONException e1) {
			serverTime = null;
		}
		SharedPreferences.Editor editor = BrivoViaClientApplication.getInstance().getPrefs()
				.edit();
		editor.putString("pref_key_discovery_last_time", serverTime);
		editor.putString("pref_key_discovery_list", ret.toString());
		editor.commit();
		return ret.toString();
	}
	
	/**
	 * Returns the placeholder time when serverInfo lacks data.currTime; parseResponse compares the
	 * result with the stored value.
	 */
	private String extractServerTime(String retString) {
		String lastTime = "0000-00-00 00:00:00";
		try {
			JSONObject e = new JSONObject(retString);
			JSONObject serverInfo = e.optJSONObject("serverInfo");
			lastTime = serverInfo.getJSONObject("data").getString("currTime");

		} catch (JSONException e1) {
			Logger.error(e1);
		}
		return lastTime;
	}
}
