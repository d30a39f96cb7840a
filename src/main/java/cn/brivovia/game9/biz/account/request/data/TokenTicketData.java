/*
 * Builds the JSON for a token and ticket pair. token is always sent, as "" when null, and ticket
 * only when StringUtils.isNotEmpty accepts it.
 */
package cn.brivovia.game9.biz.account.request.data;

import cn.brivovia.game9.biz.account.login2.ConfigProvider;
import cn.brivovia.game9.biz.account.login.util.StringUtils;

import org.json.JSONObject;

public class TokenTicketData implements ConfigProvider {
	private String token;
	private String ticket;
	
	/**
	 * 设置ticket
	 * @param ticket
	 */
	public void setTicket(String ticket) {
		this.ticket = ticket;
	}

	/**
	 * 设置token
	 * @param token
	 */
	public void setToken(String token) {
		this.token = token;
	}
	
	/**
	 * 获取请求参数的json对象
	 */
	@Override
	public JSONObject getConfig() {
		JSONObject jsonObject = new JSONObject();
		try {

			if (null != token)
				jsonObject.put("token", token);
			else
				jsonObject.put("token", "");

			// A null or empty ticket leaves the key out entirely.
			if (StringUtils.isNotEmpty(ticket)) {
				jsonObject.put("ticket", ticket);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

}
