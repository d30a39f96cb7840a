/*
 * Parses a JSON reply into its optional id, state, data, page and notify parts, or builds a reply
 * from given parts. The code and message are read from the state object when asked for, with
 * defaults of -1 and an empty string. Both success checks accept codes 200, 2000000 and 2000001,
 * and isSuccess also requires data.
 */
package cn.brivovia.game9.net.model;

import android.content.Context;

import cn.brivovia.game9.R;
import cn.brivovia.game9.module.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public final class NetResponse {
	private JSONObject json;
	private String requestId;
	private Object data;
	private JSONObject state;
	private JSONObject page;
	private JSONObject notify;
	/**
	 * A part is null when its key is absent. json is assigned first, so a part of the wrong type,
	 * such as "state" holding a string, leaves json set and the parts after it null. Only text
	 * that cannot be parsed leaves json null.
	 */
	public NetResponse(String string) {
		try {
			json = new JSONObject(string);
			requestId = json.has("id")? json.getString("id") : null;
			state = json.has("state")? json.getJSONObject("state") : null;
			data = json.has("data")? json.get("data") : null;
			page = json.has("page")? json.getJSONObject("page") : null;
			notify = json.has("notify")? json.getJSONObject("notify") : null;
		} catch (JSONException e) {
			Logger.error("Error Response: %s, %s", string, e);
		}
	}

	/**
	 * page and notify stay null here, and json gets only the id, data and state entries.
	 */
	public NetResponse(String requestId, Object data, JSONObject state){
		// 造一个假的resposneData
		try{
			json = new JSONObject();

			this.requestId = requestId;
			this.state = state;
			this.data = data;

			json.put("id", this.requestId);
			json.put("data", this.data);
			json.put("state", this.state);
		}catch (JSONException e){
			Logger.logException(e);
		}

	}

	public JSONObject getJson() {
		return json;
	}

	public String getId() {
		return requestId;
	}

	public Object getData() {
		return data;
	}

	public int getCode() {
		try {
			// A missing state, a missing "code" or a non-numeric code all give -1, which
			// getErrorMessage maps to its parse-error text.
			return (state != null && state.has("code")? state.getInt("code") : -1);
		} catch (JSONException e) {
			return -1;
		}
	}

	public String getMsg() {
		try {
			return (state != null && state.has("msg")? state.getString("msg") : "");
		} catch (JSONException e) {
			return "";
		}
	}

	public JSONObject getPage() {
		return page;
	}

	public JSONObject getNotify() {
		return notify;
	}

	/**
	 * A reply with code 200 but no "data" key fails this check.
	 */
	public boolean isSuccess() {
        if (json == null || data == null) return false;
		switch (getCode()) {
    	case 200:
    	case 2000000:
    	case 2000001:
    		return true;
    	default:
    		return false;
		}
	}

    /**
     * Uses the same code test but allows null data, so a 2000001 reply without "data" passes.
     */
    public boolean isSuccessOrEmpty() {
        if (json == null) return false;
        switch (getCode()) {
            case 200:
            case 2000000:
            case 2000001:
                return true;
            default:
                return false;
        }
    }

	/**
	 * Only -1 and -2 map to localized text. Any other code returns null.
	 */
	public static String getErrorMessage(Context context, int code){
		String msg = null;
		switch (code){
			case -1:
				msg = context.getResources().getString(R.string.err_msg_parse_data);
				break;
			case -2:
				msg = context.getResources().getString(R.string.err_msg_user_interrupted);
				break;
		}
		return msg;
	}
}
