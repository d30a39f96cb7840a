/*
 * Runnable that ticketAutoLogin starts on a new thread. It calls LoginController.login with the
 * prepared user info and passes the result to LoginFacade as type 3.
 */
package cn.brivovia.game9.biz.account.login;

import cn.brivovia.game9.biz.account.config.ctrl.LoginController;
import cn.brivovia.game9.biz.account.request.UserInfo2;

final class TicketLoginTask implements Runnable {

    final UserInfo2 request;

    TicketLoginTask(UserInfo2 request) {
        this.request = request;
    }

    @Override
    public void run() {
        LoginFacade.onAutoLoginResult(3, LoginController.login(request));
    }
}
