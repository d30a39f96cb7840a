/*
 * Bridge response handler that retries bookGame after a successful response, but only while the
 * fragment is active.
 */
package cn.brivovia.game9.biz.webpage;

import org.json.JSONObject;

import cn.brivovia.game9.biz.account.common.BridgeHandler;
import cn.brivovia.game9.biz.account.login2.LoginRequest;
import cn.brivovia.game9.lib.util.IoUtils;

class FollowLoginFailCallback extends BridgeHandler {
    final GameDetailFragment owner3;

    FollowLoginFailCallback(GameDetailFragment owner3, LoginRequest loginRequest) {

        super(loginRequest);
        this.owner3 = owner3;
    }

    @Override
    public void onResponse(boolean success, String transId, JSONObject data) {
        if (owner3.isActive() && success) {
            // bookGame runs when data is null or its code is 1. If data is present but has no
            // code, the code reads as -1 and nothing happens.
            if (data != null && IoUtils.getInt(data, "code", -1) == 1) {
                owner3.bookGame();
            } else if (data == null) {
                owner3.bookGame();
            }
        }
    }
}
