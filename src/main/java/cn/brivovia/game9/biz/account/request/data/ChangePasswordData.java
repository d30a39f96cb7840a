/*
 * Carries the session id, old and new passwords and an encryption mode for a password change, and
 * serialises them in getConfig. Every key is always present: null strings are sent as "" and an
 * unset mode is sent as 0.
 */
package cn.brivovia.game9.biz.account.request.data;

import cn.brivovia.game9.biz.account.login2.ConfigProvider;
import cn.brivovia.game9.biz.account.login.log.AccountLogger;

import org.json.JSONObject;

public class ChangePasswordData implements ConfigProvider {

	private String sid;
	private String password;
	private String newPassword;
	
	/**
	 * -1 marks the mode as not set; getConfig then sends 0.
	 */
	private int encrypt = -1;
	
	/**
	 * 设置会话id
	 * @param sid
	 */
	public void setSid(String sid) {
		this.sid = sid;
	}

	/**
	 * 设置原密码
	 * @param password
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * 设置新密码
	 * @param newPassword
	 */
	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}
	
	public String getNewPassword(){
		return newPassword;
	}
	
	/**
	 * 设置加密模式
	 * @param encrypt
	 */
	public void setEncrypt(int encrypt) {
		this.encrypt = encrypt;
	}

	/**
	 * 获取请求参数的json对象
	 */
	@Override
	public JSONObject getConfig() {
		JSONObject jsonObject = new JSONObject();
		try {

			if (null != sid)
				jsonObject.put("sid", sid);
			else
				jsonObject.put("sid", "");
			
			if (null != password)
				jsonObject.put("password", password);
			else
				jsonObject.put("password", "");

			if (null != newPassword)
				jsonObject.put("newPassword", newPassword);
			else
				jsonObject.put("newPassword", "");
			
			// Any other value is sent unchanged, so setEncrypt(2) sends 2, while setEncrypt(-1)
			// sends 0 just like an unset field.
			if (-1 != encrypt) {
				jsonObject.put("encrypt", encrypt);
			} else {
				jsonObject.put("encrypt", 0);
			}
			
		} catch (Exception e) {
			// Errors are logged, and whatever keys were already added are still returned.
			AccountLogger.error("ChangePasswordData", "toJsonObject", "", e);
		}
		return jsonObject;
	}
}
