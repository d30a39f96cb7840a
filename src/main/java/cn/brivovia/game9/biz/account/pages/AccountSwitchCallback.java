/*
 * Callback given to AccountComponent.pullLogin by the account-switch row; it passes the
 * LoginRequest on to JsCallbackHandler and keeps the page that started the switch.
 */
package cn.brivovia.game9.biz.account.pages;

import org.json.JSONObject;

import cn.brivovia.game9.biz.account.common.JsCallbackHandler;
import cn.brivovia.game9.biz.account.login2.LoginRequest;

class AccountSwitchCallback extends JsCallbackHandler {

	final AccountManagerPage page;
	AccountSwitchCallback(AccountManagerPage page, LoginRequest request) {
		super(request);
		this.page = page;
	}

	@Override
	public void handleResponse(boolean success, String errorMsg, JSONObject resultCode) {
	}
	
	
}
