/*
 * Runnable that ucAutoLogin starts on a new thread. It calls LoginController.login with the
 * prepared user info and passes the result to LoginFacade as type 6.
 */
package cn.brivovia.game9.biz.account.login;

import cn.brivovia.game9.biz.account.config.ctrl.LoginController;
import cn.brivovia.game9.biz.account.request.UserInfo2;

final class UcLoginTask implements Runnable {

    final UserInfo2 request;

    UcLoginTask(UserInfo2 request) {
        this.request = request;
    }

    @Override
    public void run() {
        LoginFacade.onAutoLoginResult(6, LoginController.login(request));
    }
}
