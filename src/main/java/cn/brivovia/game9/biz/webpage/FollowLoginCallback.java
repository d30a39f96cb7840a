/*
 * Login callback for the follow flow: if the login succeeds and the fragment is still active, it
 * follows the game via followGameLocal; failures are ignored.
 */
package cn.brivovia.game9.biz.webpage;

import org.json.JSONObject;

import cn.brivovia.game9.biz.account.common.JsCallbackHandler;
import cn.brivovia.game9.biz.account.login2.LoginRequest;

class FollowLoginCallback extends JsCallbackHandler {
    final GameDetailFragment owner2;

    FollowLoginCallback(GameDetailFragment owner2, LoginRequest loginRequest) {

        super(loginRequest);
        this.owner2 = owner2;
    }

    @Override
    public void handleResponse(boolean success, String transId, JSONObject data) {
        if (owner2.isActive() && success) {
            owner2.followGameLocal();
        }
    }
}
