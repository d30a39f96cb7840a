/*
 * A bridge handler that passes each response unchanged to the subclass's handleResponse.
 */
package cn.brivovia.game9.biz.account.common;

import cn.brivovia.game9.biz.account.login2.LoginRequest;

import org.json.JSONObject;

public abstract class JsCallbackHandler extends BridgeHandler {

    protected JsCallbackHandler(LoginRequest owner) {
        super(owner);
    }

    @Override
    public void onResponse(boolean success, String message, JSONObject data) {
        handleResponse(success,message,data);
    }

    public abstract void handleResponse(boolean success,String message,JSONObject data);
}
