/*
 * Handles the login result for a batch unfollow: after a successful login it calls unfollowAll
 * again, which rereads the checked rows; a failed login does nothing.
 */
package cn.brivovia.game9.biz.interested;

import cn.brivovia.game9.biz.account.common.JsCallbackHandler;
import cn.brivovia.game9.biz.account.login2.LoginRequest;

import org.json.JSONObject;

class UnfollowAllLoginCallback extends JsCallbackHandler {
	
	final UnfollowAllTask task;
	
	UnfollowAllLoginCallback(UnfollowAllTask task, LoginRequest request) {
		super(request);
		this.task = task;
	}

	@Override
	public void handleResponse(boolean result, String message, JSONObject data) {
		if (result) {
			task.fragment.unfollowAll();
		}
	}

}
