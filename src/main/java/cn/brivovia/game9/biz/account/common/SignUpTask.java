/*
 * Background registration queued by AccountTasks.signUpAccount. When the network is up, it calls
 * onStart and then RegisterCtrl.register with mode 1. On success it records a "signupsuccess"
 * tracking event, but unlike login it sends no broadcast. The listener then gets onEnd and
 * onResult with a null extra. With no network, onStart is skipped, and the listener gets a -3
 * no-network result.
 */
package cn.brivovia.game9.biz.account.common;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.account.AccountComponent;
import cn.brivovia.game9.biz.account.config.ctrl.RegisterCtrl;
import cn.brivovia.game9.biz.account.login.LoginFacade;
import cn.brivovia.game9.biz.account.login.response.ApiResult;
import cn.brivovia.game9.biz.account.login.api.request.RegisterRequest;
import cn.brivovia.game9.biz.account.login.util.net.NetworkUtils;
import cn.brivovia.game9.biz.account.request.AccountState;

final class SignUpTask implements Runnable {
  final TaskListener listener;
  
  final RegisterRequest signUpInfo;
  
  SignUpTask(TaskListener listener, RegisterRequest signUpInfo) {
    this.listener = listener;
    this.signUpInfo = signUpInfo;
  }
  
  @Override
  public void run() {
    if (NetworkUtils.isNetworkAvailable(AccountState.appContext)) {
      listener.onStart();
      ApiResult result=   RegisterCtrl.register(1, signUpInfo);
      if(result.isSuccess()){
        // With source "x" and last login type 2, this logs "signupsuccess`x`2`".
        AccountComponent.getInstance().trackEvent(String.format("signupsuccess`%s`%d`", LoginFacade.getLoginSourceName(), BrivoViaClientApplication.getInstance().getAccountManager().getLastLoginType()));
      }
      listener.onEnd();
      listener.onResult(result,null);
    } else {
      listener.onEnd();
      listener.onResult(ApiResult.create(-3, "没有网络！"), null);
    }
  }
}
