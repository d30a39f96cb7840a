/*
 * Collects registration fields and serialises them in getConfig. Password, mobile, email, name and
 * nickName are always present, with null becoming "". encrypt is always sent, as 0 when unset, and
 * captcha appears only when StringUtils.isNotEmpty accepts it. getPassword exposes the stored
 * password unchanged.
 */
package cn.brivovia.game9.biz.account.request.data;

import cn.brivovia.game9.biz.account.login2.ConfigProvider;
import cn.brivovia.game9.biz.account.login.log.AccountLogger;
import cn.brivovia.game9.biz.account.login.util.StringUtils;

import org.json.JSONObject;

public class RegisterData implements ConfigProvider {

	private String password;
	// 手机号码
	private String mobile;
	// 邮箱地址
	private String email;
	// 通行证名称
	private String name;
	// 通行证昵称
	private String nickName;
	
	/**
	 * -1 means not set; getConfig turns it into 0.
	 */
	private int encrypt = -1;	// 加密模式，0：不加密（默认）

	private String captcha;
	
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

	/**
	 * 设置手机号码
	 * @param mobile
	 */
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	/**
	 * 设置电子邮箱
	 * @param email
	 */
	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * 设置通行证名称
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 设置昵称
	 * @param nickName
	 */
	public void setNickName(String nickName) {
		this.nickName = nickName;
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

	/**
	 * 获取请求参数的json对象
	 */
	@Override
	public JSONObject getConfig() {
		JSONObject jsonObject = new JSONObject();
		try {

			if (null != password)
				jsonObject.put("password", password);
			else
				jsonObject.put("password", "");

			if (null != mobile)
				jsonObject.put("mobile", mobile);
			else
				jsonObject.put("mobile", "");
			
			if (null != email) {
				jsonObject.put("email", email);
			} else {
				jsonObject.put("email", "");
			}

			if (null != name) {
				jsonObject.put("name", name);
			} else {
				jsonObject.put("name", "");
			}

			if (null != nickName) {
				jsonObject.put("nickName", nickName);
			} else {
				jsonObject.put("nickName", "");
			}
			
			// Any other value is sent unchanged; for example, setEncrypt(1) sends 1.
			if (-1 != encrypt) {
				jsonObject.put("encrypt", encrypt);
			} else {
				jsonObject.put("encrypt", 0);
			}
			
			// Unlike the other fields, a missing captcha drops the key rather than sending "".
			if (StringUtils.isNotEmpty(captcha)) {
				jsonObject.put("captcha", captcha);
			}

		} catch (Exception e) {
			// Errors are logged, and the partly filled object is still returned.
			AccountLogger.error("RegisterData", "toJsonObject", "", e);
		}
		return jsonObject;
	}

}
