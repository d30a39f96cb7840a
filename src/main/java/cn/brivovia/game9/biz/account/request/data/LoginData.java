/*
 * Collects login credentials, an encryption mode, an optional captcha and an optional extra
 * object, and builds the request JSON in getConfig. Name, password, loginFrom and encrypt are
 * always present, with null strings sent as "" and an unset mode as 0. createSynRegData builds a
 * small object suited to setEx.
 */
package cn.brivovia.game9.biz.account.request.data;

import cn.brivovia.game9.biz.account.login2.ConfigProvider;
import cn.brivovia.game9.biz.account.login.util.StringUtils;
import cn.brivovia.game9.module.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginData implements ConfigProvider {
	private String name;
	private String password;
	/**
	 * Never initialised here, so it is 0 unless setLoginFrom is called.
	 */
	private int loginFrom;
	private int encrypt = -1;	// 加密模式，0：不加密（默认）

	private String captcha;
	
	private JSONObject ex;
	
	/**
	 * 设置通行证名称
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 设置密码
	 * @param password
	 */
	public void setPassword(String password) {
		this.password = password;
	}
	
	public String getPassword(){
		return password;
	}

	public void setLoginFrom(int loginFrom) {
		this.loginFrom = loginFrom;
	}
	
	/**
	 * 设置加密模式
	 * @param encrypt
	 */
	public void setEncrypt(int encrypt) {
		this.encrypt = encrypt;
	}
	
	/**
	 * 设置验证码
	 * 
	 * @param captcha
	 */
	public void setCaptcha(String captcha) {
		this.captcha = captcha;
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

			if (null != name)
				jsonObject.put("name", name);
			else
				jsonObject.put("name", "");
			
			if (null != password)
				jsonObject.put("password", password);
			else
				jsonObject.put("password", "");

			// Both branches write the field's value, so loginFrom is sent as set, or 0 when never
			// set.
			if (1 != loginFrom)
				jsonObject.put("loginFrom", loginFrom);
			else
				jsonObject.put("loginFrom", 1);
			
			if (-1 != encrypt) {
				jsonObject.put("encrypt", encrypt);
			} else {
				jsonObject.put("encrypt", 0);
			}
			
			if (StringUtils.isNotEmpty(captcha)) {
				jsonObject.put("captcha", captcha);
			}
			
			// ex is embedded as a nested JSON object, not as a string.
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
		// Builds {"synRegBA": synReg}; for example, true gives {"synRegBA":true}. jo is created
		// before put, so after a JSONException the empty object is returned rather than null.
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
