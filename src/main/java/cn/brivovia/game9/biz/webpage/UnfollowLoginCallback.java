/*
 * Login callback for the unfollow flow: after a successful login, and only while the fragment is
 * active, it calls toggleFollow; failed logins are ignored.
 */
package cn.brivovia.game9.biz.webpage;

import org.json.JSONObject;

import cn.brivovia.game9.biz.account.common.JsCallbackHandler;
import cn.brivovia.game9.biz.account.login2.LoginRequest;

class UnfollowLoginCallback extends JsCallbackHandler {
    final GameDetailFragment owner5;

    UnfollowLoginCallback(GameDetailFragment owner5, LoginRequest loginRequest) {

        super(loginRequest);
        this.owner5 = owner5;
    }

    @Override
    public void handleResponse(boolean success, String transId, JSONObject data) {
        if (owner5.isActive() && success) {
            owner5.toggleFollow();
        }
    }
}
