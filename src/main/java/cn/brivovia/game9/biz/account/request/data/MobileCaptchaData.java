/*
 * Builds the JSON for a mobile number plus an optional captcha. mobile is always sent, as "" when
 * null, while captcha is added only when StringUtils.isNotEmpty accepts it.
 */
package cn.brivovia.game9.biz.account.request.data;

import cn.brivovia.game9.biz.account.login2.ConfigProvider;
import cn.brivovia.game9.biz.account.login.util.StringUtils;

import org.json.JSONObject;

public class MobileCaptchaData implements ConfigProvider {

	private String mobile;
	private String captcha;
	
	public void setCaptcha(String captcha) {
		this.captcha = captcha;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	@Override
	public JSONObject getConfig() {
		JSONObject jsonObject = new JSONObject();
		try {

			if (null != mobile)
				jsonObject.put("mobile", mobile);
			else
				jsonObject.put("mobile", "");
			
			// An empty or null captcha leaves the key out entirely instead of sending "".
			if (StringUtils.isNotEmpty(captcha)) {
				jsonObject.put("captcha", captcha);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
}
