/*
 * Mutable holder for one login request: account, password, captcha, SMS code, token, action name
 * and StatInfo, plus an int type fixed at construction. The getters supply fallbacks. An empty
 * action name becomes the app's login string resource, and a missing StatInfo gives an empty
 * action.
 */
package cn.brivovia.game9.biz.account.login2;

import android.text.TextUtils;

import cn.brivovia.game9.R;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.stat.StatInfo;

import org.json.JSONObject;

public class LoginRequest {
	private String account;
	private String actionName;
	private String captcha;
	private String password;
	private String smsCode;
	private StatInfo statInfo;
	private String token;
	/**
	 * Set only by the constructor, and there is no getter for it.
	 */
	private int type;

	public LoginRequest(int type) {
		// smsCode and captcha start as empty strings, while the other string fields start null.
		this.smsCode = "";
		this.captcha = "";
		this.type = type;
	}

	public String getAccount() {
		return this.account;
	}

	public String getActionName() {
		if (TextUtils.isEmpty(this.actionName))
			return BrivoViaClientApplication.getInstance().getString(R.string.login);
		return this.actionName;
	}

	public String getCaptcha() {
		return this.captcha;
	}

	public String getPassword() {
		return this.password;
	}

	public String getSmsCode() {
		return this.smsCode;
	}

	public StatInfo getStatInfo() {
		return this.statInfo;
	}

	public String getStatInfoAction() {
		if (this.statInfo != null)
			return this.statInfo.a1;
		return "";
	}

	public String getToken() {
		return this.token;
	}

	/**
	 * Builds a new StatInfo whose a1 is the json field, or an empty string when the field is
	 * absent. The result is not kept on this request; setStatInfo attaches it.
	 */
	public StatInfo parseStatInfo(JSONObject json) {
		StatInfo info = new StatInfo();
		info.a1 = json.optString("a1");
		return info;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setActionName(String actionName) {
		this.actionName = actionName;
	}

	public void setCaptcha(String captcha) {
		this.captcha = captcha;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setSmsCode(String smsCode) {
		this.smsCode = smsCode;
	}

	public void setStatInfo(StatInfo statInfo) {
		this.statInfo = statInfo;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
