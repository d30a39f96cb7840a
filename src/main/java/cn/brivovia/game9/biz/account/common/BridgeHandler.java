/*
 * Abstract base for bridge replies; it keeps the owning LoginRequest, and each subclass decides
 * how onResponse delivers the result.
 */
package cn.brivovia.game9.biz.account.common;

import cn.brivovia.game9.biz.account.login2.LoginRequest;

import org.json.JSONObject;

public abstract class BridgeHandler {
     protected LoginRequest owner;

    protected BridgeHandler(LoginRequest owner) {
        this.owner = owner;
    }

    public LoginRequest getOwner() {
        return owner;
    }

    public abstract void onResponse(boolean success,String message,JSONObject data);
}
