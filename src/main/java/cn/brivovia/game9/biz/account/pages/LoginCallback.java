/*
 * Receives the outcome of a login task started from UcidLoginFragment. onStart and onEnd open and
 * close the supplied loading dialog around the task, and onResult casts the two results to
 * ApiResult and UserInfo2 before branching. On success it shows a toast, clears a pending switch
 * in LoginFacade if a login was started, launches the account page and reports LOGINED. On failure
 * it reacts by result code, reports UNLOGINED and asks the fragment to schedule refocusing.
 */
package cn.brivovia.game9.biz.account.pages;

import android.view.View;

import cn.brivovia.game9.biz.account.AccountComponent;
import cn.brivovia.game9.biz.account.common.AccountStatus;
import cn.brivovia.game9.biz.account.common.TaskListener;
import cn.brivovia.game9.biz.account.common.ViewUtils;
import cn.brivovia.game9.biz.account.login.LoginFacade;
import cn.brivovia.game9.biz.account.login2.DeviceUtils;
import cn.brivovia.game9.biz.account.login2.LoginType;
import cn.brivovia.game9.biz.account.login2.ToastType;
import cn.brivovia.game9.biz.account.login.response.ApiResult;
import cn.brivovia.game9.biz.account.request.UserInfo2;
import cn.brivovia.game9.biz.account.pages.garnisher.CaptchaGarnisher;
import cn.brivovia.game9.biz.base.ui.SpinningDialog;
import cn.brivovia.game9.biz.home.ActivityLauncher;
import cn.brivovia.game9.lib.thread.ThreadPools;

/**
 * 登录帐号回调接口
 */
class LoginCallback implements TaskListener {
    final UcidLoginFragment owner;

    final SpinningDialog loadingDialog;

    LoginCallback(UcidLoginFragment owner, SpinningDialog loadingDialog) {
        this.owner = owner;
        this.loadingDialog = loadingDialog;
    }

    @Override
    public void onResult(Object result, Object result2) {
        ApiResult apiResult = (ApiResult) result;
        UserInfo2 user = (UserInfo2) result2;
        handleLoginResult(apiResult, user);
    }

    @Override
    public void onStart() {
        ViewUtils.openDialog(loadingDialog);
    }

    @Override
    public void onEnd() {
        ViewUtils.closeDialog(loadingDialog);
    }

    public void handleLoginResult(ApiResult apiResult, UserInfo2 user) {
        if (apiResult.isSuccess()) {
            DeviceUtils.showToastWithType("\u767b\u5f55\u6210\u529f", ToastType.SUCCESS);
            if (LoginFacade.isLoginStarted()) {
                LoginFacade.setSwitchPending(false);
            }

            ActivityLauncher.launchBaseAccount(owner.getActivity(), 1033);
            AccountComponent.getInstance().onStateChanged(AccountStatus.LOGINED);
        } else {
            // Built on every failure, before the code is checked, so user must be non-null
            // whenever the result is not a success.
            CaptchaGarnisher captchaGarnisher = new CaptchaGarnisher(owner.captchaLayout, user.getUserName(), LoginType.Login);

            // 输入验证码
            if (apiResult.getCode() == 13
                    || apiResult.getCode() == 12) {

                // Codes 13 and 12 both reveal the captcha area by posting its show call; after
                // that, only the toast text differs between the two codes.
                ThreadPools.post(new ShowLoginTipTask(this, captchaGarnisher));

                if (apiResult.getCode() == 13)
                    DeviceUtils.showToast("\u8bf7\u8f93\u5165\u9a8c\u8bc1\u7801!");
                else
                    DeviceUtils.showToast("\u9a8c\u8bc1\u7801\u8f93\u5165\u9519\u8bef!");
            }
            // 密码错误
            else if (apiResult.getCode() == 101) {
                // For code 101 the captcha is shown again only if it is already visible, so a
                // wrong password on its own does not bring it up.
                if (owner.captchaLayout.getVisibility() == View.VISIBLE) {
                    ThreadPools.post(new ShowPasswordErrorTask(this, captchaGarnisher));
                }

                // The mode and the stored password are both reset, so the next attempt starts from
                // an empty password field.
                owner.setPasswordMode(false);
                owner.setPassword("");

                DeviceUtils.showToast("\u5bc6\u7801\u9519\u8bef\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165");
            }
            // 其他错误
            else {
                DeviceUtils.showToast(apiResult != null ? apiResult.getMessage() : "\u767b\u5f55\u8c03\u7528\u5931\u8d25!");
            }

            // Every failure path, the captcha codes included, ends here with UNLOGINED and a focus
            // request.
            AccountComponent.getInstance().onStateChanged(AccountStatus.UNLOGINED);
            owner.scheduleAutoFocus();
        }
    }
}
