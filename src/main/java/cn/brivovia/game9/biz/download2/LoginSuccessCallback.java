/*
 * Callback bound to a LoginStateController and to a LoginRequest passed to the superclass: a
 * successful handleResponse opens My Activities, and a failure does nothing, with error and JSON
 * unused.
 */
package cn.brivovia.game9.biz.download2;

import cn.brivovia.game9.biz.account.common.JsCallbackHandler;
import cn.brivovia.game9.biz.account.login2.LoginRequest;

import org.json.JSONObject;

class LoginSuccessCallback extends JsCallbackHandler {
    final LoginStateController controller;

    LoginSuccessCallback(final LoginStateController controller, final LoginRequest loginRequest) {
        super(loginRequest);
        this.controller = controller;
    }

    @Override
    public void handleResponse(boolean isSuccess, String error, JSONObject jso) {
        if (isSuccess) {
            controller.openMyActivities();
        }
    }
}
