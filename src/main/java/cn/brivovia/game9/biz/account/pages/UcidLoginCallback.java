/*
 * Handles the login started from RegisterSuccessFragment. The loading dialog opens in onStart and
 * closes in onEnd, and onResult casts the results to ApiResult and UserInfo2. On success it clears
 * a pending switch when a login was started, launches the account page and reports LOGINED, which
 * are LoginCallback's steps without its toast. On failure it only shows a toast and reports
 * UNLOGINED, with no captcha or form handling.
 */
package cn.brivovia.game9.biz.account.pages;

import cn.brivovia.game9.biz.account.AccountComponent;
import cn.brivovia.game9.biz.account.common.AccountStatus;
import cn.brivovia.game9.biz.account.common.TaskListener;
import cn.brivovia.game9.biz.account.common.ViewUtils;
import cn.brivovia.game9.biz.account.login.LoginFacade;
import cn.brivovia.game9.biz.account.login2.DeviceUtils;
import cn.brivovia.game9.biz.account.login.response.ApiResult;
import cn.brivovia.game9.biz.account.request.UserInfo2;
import cn.brivovia.game9.biz.base.ui.SpinningDialog;
import cn.brivovia.game9.biz.home.ActivityLauncher;

class UcidLoginCallback implements TaskListener {
    final RegisterSuccessFragment fragment;
    final SpinningDialog loadingDialog;

    UcidLoginCallback(RegisterSuccessFragment fragment, SpinningDialog loadingDialog) {
        this.fragment = fragment;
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
            if (LoginFacade.isLoginStarted()) {
                LoginFacade.setSwitchPending(false);
            }

            ActivityLauncher.launchBaseAccount(fragment.getActivity(), 1033);
            AccountComponent.getInstance().onStateChanged(AccountStatus.LOGINED);
        } else {
            // Codes 13 and 12 show the server's message as it is, and 101 shows a fixed text;
            // every other code also shows the server's message.
            if (apiResult.getCode() == 13) {
                DeviceUtils.showToast(apiResult.getMessage());
            } else if (apiResult.getCode() == 12) {
                DeviceUtils.showToast(apiResult.getMessage());
            } else if (apiResult.getCode() == 101) {
                DeviceUtils.showToast("\u5bc6\u7801\u9519\u8bef\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165");
            } else {
                DeviceUtils.showToast(apiResult != null ? apiResult.getMessage() : "\u767b\u5f55\u8c03\u7528\u5931\u8d25!");
            }

            // Every failure reports UNLOGINED, whatever the code.
            AccountComponent.getInstance().onStateChanged(AccountStatus.UNLOGINED);
        }
    }
}
