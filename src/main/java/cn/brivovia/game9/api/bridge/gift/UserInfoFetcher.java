/*
 * Sends a combine-all request through the app's request sender, with itself as listener. Both
 * callbacks only log, so this class does nothing with the reply beyond logging it.
 */
package cn.brivovia.game9.api.bridge.gift;

import android.os.Bundle;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.lib.datadroid.requestmanager.Request;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.net.request.RequestFactory;

public class UserInfoFetcher implements cn.brivovia.game9.lib.datadroid.requestmanager.RequestListener {
    public void fetchUserInfo() {
        Logger.debug("Account# GetUserInfoRequest start to get user info from server");
        BrivoViaClientApplication.getInstance().getRequestSender().execute(RequestFactory.createCombineAllRequest()
, this);
    }


    @Override
    public void onRequestFinished(Request request, Bundle resultData) {
        Logger.debug("Account# GetUserInfoRequest onRequestFinished and broadcastMessage GET_USER_INFO_COMPLETE ");
    }

    @Override
    public void onRequestError(Request request, Bundle resultData, int errorCode, int errorType) {
        // Errors are only logged with their code; no retry and no callback follow.
        Logger.debug("Account# GetUserInfoRequest onRequestError statusCode:" + errorCode);
    }
}
