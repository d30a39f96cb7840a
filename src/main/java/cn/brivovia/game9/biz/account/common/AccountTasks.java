/*
 * Static entry points for the account operations, each of which wraps its arguments in a task and
 * hands it to ThreadPools.runOnPool, returning at once. The task's run method then checks the
 * network, calls the controller and reports to the listener. The two login paths set
 * AccountState.loginInProgress before queuing.
 */
package cn.brivovia.game9.biz.account.common;

import cn.brivovia.game9.biz.account.login.api.request.RegisterRequest;
import cn.brivovia.game9.biz.account.login.pref.SdkPreference;
import cn.brivovia.game9.biz.account.request.AccountState;
import cn.brivovia.game9.biz.account.request.UserInfo2;
import cn.brivovia.game9.lib.thread.ThreadPools;

public class AccountTasks {

    public static void loginByUserInfo(UserInfo2 userInfo, TaskListener listener) {
        AccountState.loginInProgress = true;
        // The user's vip flag is stored as the auto-login state before the login task is queued.
        SdkPreference.setAutoLoginState(userInfo.isVip());
        ThreadPools.runOnPool((new LoginTask(listener, userInfo)));
    }

    public static void signUpAccount(RegisterRequest signUpInfo, TaskListener listener) {
        ThreadPools.runOnPool((new SignUpTask(listener, signUpInfo)));
    }

    public static void loginByPassword(String phone, String smsCode, TaskListener listener) {
        AccountState.loginInProgress = true;
        ThreadPools.runOnPool((new PasswordLoginTask(listener, phone, smsCode)));
    }

    public static void verifyAccount(String password, String confirmPassword, TaskListener listener) {
        ThreadPools.runOnPool((new VerifyTask(listener, password, confirmPassword)));
    }


}
