/*
 * Builds the JSON for an SMS-code login: mobile and smsCode are always sent, as "" when null.
 * captcha is added only when non-empty, and ex only when set. createSynRegData produces a
 * ready-made ex object.
 */
package cn.brivovia.game9.biz.account.request.data;

import cn.brivovia.game9.biz.account.login2.ConfigProvider;
import cn.brivovia.game9.biz.account.login.util.StringUtils;
import cn.brivovia.game9.module.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsLoginData implements ConfigProvider {
	
	private String mobile;
	private String smsCode;

	private String captcha;
	
	private JSONObject ex;
	
	
	public void setCaptcha(String captcha) {
		this.captcha = captcha;
	}
	
	public void setSmsCode(String smsCode) {
		this.smsCode = smsCode;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	
	public void setEx(JSONObject ex) {
		this.ex = ex;
	}

	/**
	 * 获取请求参数的json对象
	 */
	@Override
	public JSONObject getConfig() {
		JSONObject jsonObject = new JSONObject();
		try {

			if (null != mobile)
				jsonObject.put("mobile", mobile);
			else
				jsonObject.put("mobile", "");
			
			if (null != smsCode)
				jsonObject.put("smsCode", smsCode);
			else
				jsonObject.put("smsCode", "");
			
			if (StringUtils.isNotEmpty(captcha)) {
				jsonObject.put("captcha", captcha);
			}
			
			// Nested as a JSON object when set.
			if (null != ex) {
				jsonObject.put("ex", ex);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * 是否同步注册
	 * @param synReg
	 */
	public static JSONObject createSynRegData(boolean synReg) {
		// Returns {"synRegBA": synReg}; jo exists before put, so after a JSONException an empty
		// object is returned, not null.
		JSONObject jo = null;
		try {
			jo = new JSONObject();						
			jo.put("synRegBA", synReg);		
		} catch (JSONException e) {
			Logger.logException(e);
		}
		return jo;
	}

}
