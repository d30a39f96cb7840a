/*
 * Runs after the login started by ItemClickListener and opens the chosen entry's page only when
 * the login succeeded; on failure nothing happens.
 */
package cn.brivovia.game9.biz.webpage;

import cn.brivovia.game9.biz.account.common.JsCallbackHandler;
import cn.brivovia.game9.biz.account.login2.LoginRequest;

import org.json.JSONObject;

class LoginCallback extends JsCallbackHandler {
	final ItemClickListener listener;
	final CatalogItem item;

	LoginCallback(ItemClickListener listener, LoginRequest request, CatalogItem item) {
		super(request);
		this.listener = listener;
		this.item = item;
	}

	@Override
	public void handleResponse(boolean success, String accessToken, JSONObject login) {
		if (success) {
			listener.outter.openPage(item);
		}
	}
}
