/*
 * Redraws the header after a login prompt started from the user info entry: a successful result
 * calls refreshUserInfo on the LoginStateController that created it.
 */
package cn.brivovia.game9.biz.download2;

import cn.brivovia.game9.biz.account.common.JsCallbackHandler;
import cn.brivovia.game9.biz.account.login2.LoginRequest;

import org.json.JSONObject;

class LoginRefreshCallback extends JsCallbackHandler {

    final LoginStateController header;

    LoginRefreshCallback(LoginStateController outer, LoginRequest authRequest) {
        super(authRequest);
        this.header = outer;
    }

    @Override
    public void handleResponse(boolean isSucceed, String resultDes, JSONObject reponseData) {
        // A failed result leaves the header as it was.
        if (isSucceed) {
            header.refreshUserInfo();
        }
    }
}
