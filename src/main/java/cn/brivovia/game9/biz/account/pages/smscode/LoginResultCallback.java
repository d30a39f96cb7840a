/*
 * Receives the outcome of an SMS code login task. The loading dialog opens in onStart and closes
 * in onEnd, and onResult casts its arguments and passes them to handleLoginResult. On success it
 * shows a toast, turns auto-login off, leaves the page and reports LOGINED. Each failure code
 * picks a toast and a follow-up, such as showing the captcha, clearing fields or opening account
 * dialog 1044, and then reports UNLOGINED. Field clearing and captcha display are posted as
 * runnables through ThreadPools, while applyVisibility(false) runs directly.
 */
package cn.brivovia.game9.biz.account.pages.smscode;

import cn.brivovia.game9.biz.account.AccountComponent;
import cn.brivovia.game9.biz.account.common.AccountStatus;
import cn.brivovia.game9.biz.account.common.FragmentArgs;
import cn.brivovia.game9.biz.account.common.TaskListener;
import cn.brivovia.game9.biz.account.common.ViewUtils;
import cn.brivovia.game9.biz.account.login.LoginFacade;
import cn.brivovia.game9.biz.account.login.response.ApiResult;
import cn.brivovia.game9.biz.account.login2.DeviceUtils;
import cn.brivovia.game9.biz.account.login2.FlagStore;
import cn.brivovia.game9.biz.account.login2.LoginType;
import cn.brivovia.game9.biz.account.login2.ToastType;
import cn.brivovia.game9.biz.account.pages.garnisher.CaptchaGarnisher;
import cn.brivovia.game9.biz.account.request.UserInfo2;
import cn.brivovia.game9.biz.base.ui.SpinningDialog;
import cn.brivovia.game9.biz.home.ActivityLauncher;
import cn.brivovia.game9.lib.thread.ThreadPools;

class LoginResultCallback implements TaskListener {
    final SmsCodeLoginPage loginPage;
    final SpinningDialog dialog;

    LoginResultCallback(SmsCodeLoginPage page, SpinningDialog spinningDialog) {
        this.loginPage = page;
        this.dialog = spinningDialog;
    }

    @Override
    public void onResult(Object obj, Object response) {
        // The task must deliver an ApiResult first and a UserInfo2 second; any other type throws
        // ClassCastException here.
        ApiResult res = (ApiResult) obj;
        UserInfo2 userInfo2 = (UserInfo2) response;

        handleLoginResult(res, userInfo2);
    }

    @Override
    public void onStart() {
        ViewUtils.openDialog(this.dialog);
    }

    @Override
    public void onEnd() {
        ViewUtils.closeDialog(this.dialog);
    }
	
    public void handleLoginResult(ApiResult res, UserInfo2 userInfo2) {
        if (res != null && res.isSuccess()) {
            DeviceUtils.showToastWithType("登录成功", ToastType.SUCCESS);

            LoginFacade.setAutoLoginEnabled(false);
            // The page's dismissable flag is cleared before goBack runs.
            loginPage.dismissable = false;

            loginPage.goBack();
            AccountComponent.getInstance().onStateChanged(AccountStatus.LOGINED);
            return;
        }
        // 13: captcha required, 12: captcha incorrect
        if (res.getCode() == 13 || res.getCode() == 12) {
            // The captcha is keyed by the user name from the reply. Revealing the captcha row and
            // refreshing the image are posted as one SmsCodeVerifyRunnable rather than run here.
            CaptchaGarnisher captchaGarnisher = new CaptchaGarnisher(loginPage.captchaLayout, userInfo2.getUserName(), LoginType.SmsCodeLogin);
            ThreadPools.post(new SmsCodeVerifyRunnable(this, captchaGarnisher, userInfo2));

            if (res.getCode() == 13) {
                DeviceUtils.showToast("请输入验证码!");
            } else {
                DeviceUtils.showToast("验证码输入错误!");
            }
        } else if (res.getCode() == 137) {
            // Code 137 clears the entered SMS code. If the captcha row is on screen, its text is
            // also cleared and the row is hidden with applyVisibility(false), so the next try
            // starts without a captcha.
            ThreadPools.post(new ClearPasswordRunnable(this));

            DeviceUtils.showToast("短信验证码错误，请重新输入");
            if (loginPage.captchaLayout.isShown()) {
                ThreadPools.post(new ClearCaptchaRunnable(this));
                loginPage.applyVisibility(false);
            }
        } else if (res.getCode() == 139 || res.getCode() == 140) {
            // For codes 139 and 140, unless the disableSmsCode flag is set, account dialog 1044
            // opens with arg1 0. SmsCodeSendPage then reads data as a plain phone number and
            // prefills it.
            if (FlagStore.isFlag("disableSmsCode")) {
                DeviceUtils.showToast("很抱歉，手机号登录暂不可用");
            } else {
                FragmentArgs fragmentArgs = new FragmentArgs();
                fragmentArgs.arg1 = 0;
                fragmentArgs.data = userInfo2.getUserName();

                ActivityLauncher.launchDialogAccountWithArgs(loginPage.getActivity(), 1044, fragmentArgs);
                DeviceUtils.showToast(res.getMessage());
            }
        } else if (res.getCode() == 13) {
            DeviceUtils.showToast(res != null ? res.getMessage() : "服务器无响应!");
        } else {
            DeviceUtils.showToast(res != null ? res.getMessage() : "登录频繁!");
        }
        // Every path except success reaches this line, because only the success branch returns
        // early.
        AccountComponent.getInstance().onStateChanged(AccountStatus.UNLOGINED);
    }
}
