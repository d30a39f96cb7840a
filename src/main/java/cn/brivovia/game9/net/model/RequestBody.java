/*
 * Builds the JSON envelope for a request: a "client" block, plus id, data, page and option entries
 * that callers set. The client block is one static object shared by every instance. Each
 * six-argument construction overwrites the values that all earlier bodies see, and
 * setTemplateVersion and setExtra likewise change every body at once.
 */
package cn.brivovia.game9.net.model;

import cn.brivovia.game9.lib.util.IoUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RequestBody extends JSONObject {
	private static JSONObject clientInfo = new JSONObject();

	public RequestBody(String string) throws JSONException {
		super(string);
	}

	public RequestBody(String callerName, String osType, String versionName,
                       String uuid, String channel, String tpl_ver) throws JSONException {
		clientInfo.put("caller", callerName); // 调用方名称
		clientInfo.put("os", osType); // 操作系统类型
		clientInfo.put("ver", versionName); // 调用方版本号
		clientInfo.put("uuid", uuid); // 用户设备唯一标识
		clientInfo.put("ch", channel); // 渠道ID
		clientInfo.put("tpl_ver", tpl_ver); // 模板版本号

		put("client", clientInfo);
	}

	/**
	 * Works only once "client" exists, that is, after the six-argument constructor or a string
	 * that holds that key. Otherwise it throws JSONException.
	 */
	public void setExtra(JSONObject jsonObject) throws JSONException {
		getJSONObject("client").put("ex", jsonObject);
	}

	/**
	 * setExtra must be called first, because "ex" must already be an object.
	 */
	public void putExtra(String name, String value) throws JSONException {
		getJSONObject("client").getJSONObject("ex").put(name, value);
	}

	public void setId(long id) throws JSONException {
		put("id", id);
	}

	public void setData(JSONObject jsonObject) throws JSONException {
		put("data", jsonObject);
	}

	public void setData(JSONArray jsonArray) throws JSONException {
		put("data", jsonArray);
	}

	/**
	 * For example, setPage(2, 20, "desc") stores {"page":2,"size":20,"order":"desc"} under "page"
	 * and replaces any earlier value, as setPageInfo also does.
	 */
	public void setPage(int pageNo, int pageSize, String order)
			throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("page", pageNo);
		jsonObject.put("size", pageSize);
		jsonObject.put("order", order);

		put("page", jsonObject);
	}

	public void setPageInfo(JSONObject jsonObject) throws JSONException {
		put("page", jsonObject);
	}

	public void setOption(JSONObject jsnoObject) throws JSONException {
		put("option", jsnoObject);
	}

    public void setTemplateVersion(String tempVer){
        IoUtils.put(clientInfo, "tpl_ver", tempVer);
    }
}
