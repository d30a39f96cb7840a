/*
 * Task listener for the login started from the register-success page: it opens a loading dialog
 * when the task starts and closes it when it ends, then reports the result. On success it shows a
 * success toast, turns auto login off, marks the page not closable, leaves it and broadcasts
 * LOGINED; on failure it shows a toast chosen by result code and broadcasts UNLOGINED.
 */
package cn.brivovia.game9.biz.account.pages.smscode;

import cn.brivovia.game9.biz.account.AccountComponent;
import cn.brivovia.game9.biz.account.common.AccountStatus;
import cn.brivovia.game9.biz.account.common.TaskListener;
import cn.brivovia.game9.biz.account.common.ViewUtils;
import cn.brivovia.game9.biz.account.login.LoginFacade;
import cn.brivovia.game9.biz.account.login2.DeviceUtils;
import cn.brivovia.game9.biz.account.login2.ToastType;
import cn.brivovia.game9.biz.account.login.response.ApiResult;
import cn.brivovia.game9.biz.account.request.UserInfo2;
import cn.brivovia.game9.biz.base.ui.SpinningDialog;

class LoginCallback implements
        TaskListener<ApiResult, UserInfo2> {
    final RegisterSuccessDialogPage page;
    final SpinningDialog loadingDialog;

    LoginCallback(RegisterSuccessDialogPage page, SpinningDialog loadingDialog) {
        this.page = page;
        this.loadingDialog = loadingDialog;
    }

    @Override
    public void onResult(ApiResult statusResult,
                         UserInfo2 user) {
        onLoginResult(statusResult, user);

    }

    @Override
    public void onStart() {
        ViewUtils.openDialog(loadingDialog);
    }

    @Override
    public void onEnd() {
        ViewUtils.closeDialog(loadingDialog);
    }

    public void onLoginResult(ApiResult status,
                              UserInfo2 user) {
        if (status.isSuccess()) {
            DeviceUtils.showToastWithType("登录成功", ToastType.SUCCESS);
            LoginFacade.setAutoLoginEnabled(false);
            // Clearing closable before goBack makes the page's shouldShowTitle return false.
            page.closable = false;
            page.goBack();
            AccountComponent.getInstance().onStateChanged(
                    AccountStatus.LOGINED);
        } else {
            // Codes 13 and 12 show the server message, code 101 shows a fixed wrong-password
            // prompt, and any other code also shows the server message.
            if (status.getCode() == 13) {
                DeviceUtils.showToast(status.getMessage());
            } else if (status.getCode() == 12) {
                DeviceUtils.showToast(status.getMessage());
            } else if (status.getCode() == 101) {
                DeviceUtils.showToast("密码错误，请重新输入");
            } else {
                DeviceUtils.showToast(status != null ? status.getMessage() : "登录调用失败!");
            }

            // UNLOGINED is broadcast after the toast for every failure code.
            AccountComponent.getInstance().onStateChanged(
                    AccountStatus.UNLOGINED);
        }
    }
}
