/*
 * Background login with a UserInfo2, queued by AccountTasks.loginByUserInfo. When the network is
 * up, it calls onStart and then LoginController.login. A successful login records a
 * backtick-separated tracking event and broadcasts a "login" interest message. Either way, onEnd
 * comes before onResult, which gets the result and the same userInfo. With no network, onStart is
 * skipped, and the listener gets code -3 with a no-network message.
 */
package cn.brivovia.game9.biz.account.common;

import cn.brivovia.game9.api.bridge.gift.BridgeDispatcher;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.account.AccountComponent;
import cn.brivovia.game9.biz.account.config.ctrl.LoginController;
import cn.brivovia.game9.biz.account.login.LoginFacade;
import cn.brivovia.game9.biz.account.login.response.ApiResult;
import cn.brivovia.game9.biz.account.login.util.net.NetworkUtils;
import cn.brivovia.game9.biz.account.request.AccountState;
import cn.brivovia.game9.biz.account.request.UserInfo2;

final class LoginTask implements Runnable {
    final TaskListener listener;
    final UserInfo2 userInfo;

    LoginTask(TaskListener listener, UserInfo2 userInfo) {
        this.listener = listener;
        this.userInfo = userInfo;
    }

    @Override
    public void run() {
        if (NetworkUtils.isNetworkAvailable(AccountState.appContext)) {
            listener.onStart();
            ApiResult result = LoginController.login(this.userInfo);
            if(result.isSuccess()){
                // With source name "x" and last login type 2, the event string is
                // "signinsuccess`x`2`".
                AccountComponent.getInstance().trackEvent(String.format("signinsuccess`%s`%d`", LoginFacade.getLoginSourceName(), BrivoViaClientApplication.getInstance().getAccountManager().getLastLoginType()));
                //通知登录状态
                BridgeDispatcher.sendInterestMessage(true,"login");

            }
            this.listener.onEnd();
            this.listener.onResult(result, this.userInfo);
        } else {
            this.listener.onEnd();
            this.listener.onResult(ApiResult.create(-3, "没有网络！"), this.userInfo);
        }
    }
}
