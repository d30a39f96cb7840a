/*
 * Continues the gift tap after a login prompt: LoginStateController hands this to pullLogin, and a
 * successful result opens the gift page on the controller that created it.
 */
package cn.brivovia.game9.biz.download2;

import cn.brivovia.game9.biz.account.common.JsCallbackHandler;
import cn.brivovia.game9.biz.account.login2.LoginRequest;

import org.json.JSONObject;

class GiftLoginCallback extends JsCallbackHandler {

    final LoginStateController header;

    GiftLoginCallback(LoginStateController outer, LoginRequest authRequest) {
        super(authRequest);
        this.header = outer;
    }

    @Override
    public void handleResponse(boolean success, String errorMessage, JSONObject reponseData) {
        // A failed result does nothing, so the header stays as it was.
        if (success) {
            header.openMyGift();
        }
    }
}
