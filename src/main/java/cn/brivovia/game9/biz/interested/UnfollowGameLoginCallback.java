/*
 * Handles the login result for a single unfollow: after a successful login it calls unfollowGame
 * again with the same game; a failed login does nothing.
 */
package cn.brivovia.game9.biz.interested;

import cn.brivovia.game9.biz.account.common.JsCallbackHandler;
import cn.brivovia.game9.biz.account.login2.LoginRequest;

import org.json.JSONObject;

class UnfollowGameLoginCallback extends JsCallbackHandler {

	final UnfollowGameTask task;
	
	UnfollowGameLoginCallback(UnfollowGameTask task, LoginRequest request) {
		super(request);
		this.task = task;
	}

	@Override
	public void handleResponse(boolean result, String message, JSONObject data) {
		if (result) {
			task.fragment.unfollowGame(task.game);
		}
	}
	
}
