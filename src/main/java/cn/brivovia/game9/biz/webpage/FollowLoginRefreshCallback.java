/*
 * Login callback that calls followGameLocal once the login succeeds and the fragment is still
 * active. An unsuccessful response or an inactive fragment leaves everything unchanged.
 */
package cn.brivovia.game9.biz.webpage;

import org.json.JSONObject;

import cn.brivovia.game9.biz.account.common.JsCallbackHandler;
import cn.brivovia.game9.biz.account.login2.LoginRequest;

class FollowLoginRefreshCallback extends JsCallbackHandler {
    final GameDetailFragment owner4;

    FollowLoginRefreshCallback(GameDetailFragment owner4, LoginRequest loginRequest) {

        super(loginRequest);
        this.owner4 = owner4;
    }

    @Override
    public void handleResponse(boolean success, String transId, JSONObject data) {
        if (success && owner4.isActive()) {
            owner4.followGameLocal();
        }
    }
}
