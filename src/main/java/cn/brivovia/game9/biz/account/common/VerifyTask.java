/*
 * Background task queued by AccountTasks.verifyAccount. It sends the password and confirmation to
 * LoginController.changePassword with mode 1 and reports the result. With no network, the listener
 * gets only onEnd and a -3 result.
 */
package cn.brivovia.game9.biz.account.common;

import cn.brivovia.game9.biz.account.config.ctrl.LoginController;
import cn.brivovia.game9.biz.account.login.response.ApiResult;
import cn.brivovia.game9.biz.account.login.util.net.NetworkUtils;
import cn.brivovia.game9.biz.account.request.AccountState;

final class VerifyTask implements Runnable {
  final TaskListener listener;
  
  final String account;
  
  final String password;
  
  VerifyTask(TaskListener listener, String account, String password) {
    this.listener = listener;
    this.account = account;
    this.password = password;
  }
  
  @Override
  public void run() {
    if (NetworkUtils.isNetworkAvailable(AccountState.appContext)) {
      listener.onStart();
      ApiResult result = LoginController.changePassword(1, this.account, this.password);
      // Both branches report in the same order. A null result fails the check and is still passed
      // on as is to onResult.
      if (result != null && result.isSuccess()) {
        listener.onEnd();
        listener.onResult(result, null);
      } else {
        listener.onEnd();
        listener.onResult(result, null);
      }
    } else {
      listener.onEnd();
      listener.onResult(ApiResult.create(-3, "没有网络！"), null);
    }
  }
}
