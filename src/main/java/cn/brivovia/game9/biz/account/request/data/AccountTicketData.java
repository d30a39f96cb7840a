/*
 * Holds an account, a ticket and an optional captcha, and turns them into a request JSON object
 * through getConfig, the ConfigProvider hook. The account and ticket keys are always sent, with
 * null becoming an empty string. The captcha key appears only when StringUtils.isNotEmpty accepts
 * it.
 */
package cn.brivovia.game9.biz.account.request.data;

import cn.brivovia.game9.biz.account.login2.ConfigProvider;
import cn.brivovia.game9.biz.account.login.util.StringUtils;

import org.json.JSONObject;

public class AccountTicketData implements ConfigProvider {

	private String account;
	private String ticket;
	
	private String captcha;

	
	public void setCaptcha(String captcha) {
		this.captcha = captcha;
	}
	
	
	/**
	 * 设置ticket
	 * @param ticket
	 */
	public void setTicket(String ticket) {
		this.ticket = ticket;
	}

	/**
	 * 设置账号
	 * @param account
	 */
	public void setAccount(String account) {
		this.account = account;
	}

	/**
	 * 获取请求参数的json对象
	 */
	@Override
	public JSONObject getConfig() {
		JSONObject jsonObject = new JSONObject();
		try {

			if (null != account)
				jsonObject.put("account", account);
			else
				jsonObject.put("account", "");
			
			if (null != ticket) {
				jsonObject.put("ticket", ticket);
			} else {
				jsonObject.put("ticket", "");
			}
			
			if (StringUtils.isNotEmpty(captcha)) {
				jsonObject.put("captcha", captcha);
			}
			
		} catch (Exception e) {
			// Failures from put are printed, and the partly filled object is still returned.
			e.printStackTrace();
		}
		return jsonObject;
	}

}
