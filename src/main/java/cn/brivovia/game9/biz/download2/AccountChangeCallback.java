package cn.brivovia.game9.biz.download2;

import cn.brivovia.game9.biz.account.common.JsCallbackHandler;
import cn.brivovia.game9.biz.account.login2.LoginRequest;

import org.json.JSONObject;

class AccountChangeCallback extends JsCallbackHandler {
    final LoginStateController controller;

    AccountChangeCallback(final LoginStateController controller, final LoginRequest loginRequest) {
        super(loginRequest);
        this.controller = controller;
    }

    /**
     * Opens the follow list only when the response succeeds. Error and jso are ignored either
     * way.
     */
    @Override
    public void handleResponse(boolean isSuccess, String error, JSONObject jso) {
        if (isSuccess) {
            controller.openFollowList();
        }
    }
}
