/*
 * Background task queued by AccountTasks.loginByPassword; it sends both strings to
 * LoginController.sendSmsCode.
 */
package cn.brivovia.game9.biz.account.common;

import cn.brivovia.game9.biz.account.config.ctrl.LoginController;
import cn.brivovia.game9.biz.account.login.response.ApiResult;
import cn.brivovia.game9.biz.account.login.util.net.NetworkUtils;
import cn.brivovia.game9.biz.account.request.AccountState;

final class PasswordLoginTask implements Runnable {
  final TaskListener listener;
  
  final String account;
  
  final String password;
  
  PasswordLoginTask(TaskListener listener, String account, String password) {
    this.listener = listener;
    this.account = account;
    this.password = password;
  }
  
  @Override
  public void run() {
    // With no network, onStart is never called; the listener gets only onEnd and a -3 result.
    if (NetworkUtils.isNetworkAvailable(AccountState.appContext)) {
      listener.onStart();
      ApiResult result = LoginController.sendSmsCode(account, password);
      listener.onEnd();
      // The extra is null here, unlike LoginTask, which passes the user.
      listener.onResult(result, null);
    } else {
      listener.onEnd();
      listener.onResult(ApiResult.create(-3, "没有网络！"), null);
    }
  }
}
