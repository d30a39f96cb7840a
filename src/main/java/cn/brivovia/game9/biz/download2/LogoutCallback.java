/*
 * Callback bound to a LoginStateController and to a LoginRequest given to the superclass: a
 * successful handleResponse opens the controller's messages, and a failure is dropped unread.
 */
package cn.brivovia.game9.biz.download2;

import cn.brivovia.game9.biz.account.common.JsCallbackHandler;
import cn.brivovia.game9.biz.account.login2.LoginRequest;

import org.json.JSONObject;

class LogoutCallback extends JsCallbackHandler {
    final LoginStateController controller;

    LogoutCallback(final LoginStateController controller, final LoginRequest loginRequest) {
        super(loginRequest);
        this.controller = controller;
    }

    @Override
    public void handleResponse(boolean isSuccess, String error, JSONObject jso) {
        if (isSuccess) {
            controller.openMessages();
        }
    }
}
