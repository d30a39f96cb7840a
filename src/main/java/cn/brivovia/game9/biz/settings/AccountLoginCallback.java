/*
 * Carries a LoginRequest into the JsCallbackHandler base and keeps the MainSettingsFragment that
 * started the login; its response handler has an empty body.
 */
package cn.brivovia.game9.biz.settings;

import cn.brivovia.game9.biz.account.common.JsCallbackHandler;
import cn.brivovia.game9.biz.account.login2.LoginRequest;

import org.json.JSONObject;

class AccountLoginCallback extends JsCallbackHandler {
	final MainSettingsFragment settingsFragment;

	AccountLoginCallback(MainSettingsFragment f, LoginRequest req) {
		super(req);
        settingsFragment = f;
	}

	@Override
	public void handleResponse(boolean status, String desc, JSONObject data) {
	}
}
