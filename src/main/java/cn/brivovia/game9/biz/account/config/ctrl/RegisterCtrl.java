/*
 * Registers an account. register waits for the system config, builds a RegisterData with the
 * password encrypted, and sends it as account.register with TokenHolder.token. From the reply it
 * updates a static captcha flag. On success it pauses one second, then stores the session id, ucid
 * and timeout in static fields. Codes 133, 134 and 99 get special handling, and other results pass
 * through unchanged.
 */
package cn.brivovia.game9.biz.account.config.ctrl;

import android.os.Bundle;

import cn.brivovia.game9.biz.account.login2.DeviceUtils;
import cn.brivovia.game9.biz.account.login2.TokenHolder;
import cn.brivovia.game9.biz.account.login.api.request.RegisterRequest;
import cn.brivovia.game9.biz.account.login.log.AccountLogger;
import cn.brivovia.game9.biz.account.login.response.ApiClient;
import cn.brivovia.game9.biz.account.login.response.ApiResult;
import cn.brivovia.game9.biz.account.request.data.RegisterData;
import cn.brivovia.game9.biz.account.login.util.StringUtils;
import cn.brivovia.game9.biz.account.login.validation.crypto.CryptoUtils;
import cn.brivovia.game9.biz.account.request.AccountState;
import cn.brivovia.game9.module.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterCtrl {
	private static String accountName;
	private static String appName;
	private static boolean captchaRequired = false;
	private static String sessionId;
	private static int timeout;
	private static int ucid;

	/**
	 * Copies the request's fields into a new RegisterData, marks it encrypted with 1, and stores
	 * CryptoUtils.encrypt(1, password) as the password. Any exception is rethrown with one fixed
	 * message, which register returns as the error text.
	 */
	public static RegisterData buildRegisterParams(RegisterRequest request) throws Exception {
		RegisterData registerData = new RegisterData();
		registerData.setEmail(request.getEmail());
		registerData.setMobile(request.getMobile());
		registerData.setNickName(request.getNickName());
		registerData.setName(request.getName());
		registerData.setCaptcha(request.getCaptcha());
		registerData.setEncrypt(1);
		// This side effect happens before encryption, so the account is recorded even when
		// encryption then fails.
		AccountState.autoLogin = request.getAccount();
		try {
			String encryptedPassword = CryptoUtils.encrypt(1, request.getPassword());
			if (!StringUtils.isNotEmpty(encryptedPassword)) {
				throw new Exception("密码为空，请重新输入");
			}
			registerData.setPassword(encryptedPassword);
			return registerData;
		} catch (Exception e) {
			// every failure, an empty result included, is reported as an encryption failure
			e.printStackTrace();
			AccountLogger.error("RegisteCtrl", "processRegistData", "密码采用RSA加密失败");
			throw new Exception("密码进行RSA加密时失败");
		}
	}

	/**
	 * retryCount bounds the recursion on code 133. For example, with retryCount 2 and canRetry
	 * true, register(2), register(1) and register(0) each get 133, and the last returns -5, so
	 * three calls are made. A config that is not ready returns an error before any request.
	 */
	public static ApiResult register(int retryCount, RegisterRequest request) {
		if (!SystemConfigCtrl.waitForSystemConfig()) {
			return ApiResult.error("网络错误，请稍后再试");
		}
		RegisterData registerData;
		try {
			registerData = buildRegisterParams(request);
		} catch (Exception e) {
			return ApiResult.error(e.getMessage());
		}
		ApiResult result = ApiClient.call("account.register", registerData, TokenHolder.token);
		JSONObject json = null;
		// The captcha flag is read from the response data whether or not the call succeeded.
		if ((result.getData() instanceof JSONObject)) {
			json = (JSONObject) result.getData();
		}
		if (null != json) {
			// A missing isCheckCaptcha defaults to 0 and clears the flag. Values other than 0 or 1
			// are only logged and leave the previous flag as it was.
			int checkCaptcha = json.optInt("isCheckCaptcha", 0);
			if (checkCaptcha == 0) {
				captchaRequired = false;
			} else if (checkCaptcha == 1) {
				captchaRequired = true;
			} else {
				AccountLogger.error("RegisteCtrl", "register", "server return isCheckCaptcha error");
			}
		}
		if (result.isSuccess()) {
			long startTime = System.currentTimeMillis();
			try {
				Thread.sleep(1000L);
				Logger.log("Account# RegisteCtrl regist delay time:" + (System.currentTimeMillis() - startTime), new Object[0]);
			} catch (InterruptedException e) {
				Logger.error(e);
			}
			// sid, timeout and ucid must all be present. The static fields are assigned only after
			// all three reads, so a missing key is logged, leaves them unchanged, and the
			// successful result is still returned.
			if ((result.getData() != null) && (!result.getData().equals(""))) {
				JSONObject resultJson = (JSONObject) result.getData();
				try {
					String sid = resultJson.getString("sid");
					int timeoutValue = resultJson.getInt("timeout");
					int ucidValue = resultJson.getInt("ucid");
					appName = "示例应用";
					sessionId = sid;
					ucid = ucidValue;
					timeout = timeoutValue;
					accountName = registerData.getPassword();
					Bundle bundle = new Bundle();
					bundle.putInt("ucid", ucidValue);
					AccountState.lastToken = "";
				} catch (JSONException e) {
					AccountLogger.error("RegisteCtrl", "register", e.getMessage() + "`" + resultJson.toString());
				}
			}
		} else {
			if (result.getCode() == 133) {
				// retry while attempts remain and retrying is allowed
				if (retryCount > 0) {
					if (CryptoUtils.canRetry()) {
						return register(retryCount - 1, request);
					}
					return ApiResult.create(-5, "网络没有响应，请稍后再试");
				}
				return ApiResult.create(-5, "网络没有响应，请稍后再试");
			}
			// Code 134 shows a toast but still returns the server's result. Code 99 becomes the
			// same -5 result as exhausted retries.
			if (result.getCode() == 134) {
				DeviceUtils.showToast("安全验证失败，请联系客服。");
			} else if (result.getCode() == 99) {
				return ApiResult.create(-5, "网络没有响应，请稍后再试");
			}
		}
		return result;
	}
}
