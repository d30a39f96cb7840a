/*
 * Handles the result of a password-change task. A loading dialog opens on start and closes on end.
 * On success it shows a toast and returns from the page one second later. On failure it shows the
 * server's message as an error toast.
 */
package cn.brivovia.game9.biz.account.pages;

import cn.brivovia.game9.biz.account.AccountComponent;
import cn.brivovia.game9.biz.account.common.TaskListener;
import cn.brivovia.game9.biz.account.common.ViewUtils;
import cn.brivovia.game9.biz.account.login.response.ApiResult;
import cn.brivovia.game9.biz.account.login2.DeviceUtils;
import cn.brivovia.game9.biz.account.login2.ToastType;
import cn.brivovia.game9.biz.account.request.UserInfo2;
import cn.brivovia.game9.biz.base.ui.SpinningDialog;
import cn.brivovia.game9.lib.thread.ThreadPools;

class ChangePasswordCallback implements TaskListener<ApiResult, UserInfo2> {
    
    final ChangePasswordFragment page;
    final SpinningDialog loadingDialog;
    
    ChangePasswordCallback(ChangePasswordFragment page, SpinningDialog loadingDialog) {
        this.page = page;
        this.loadingDialog = loadingDialog;
    }
    
    @Override
    public void onStart() {
        ViewUtils.openDialog(loadingDialog);
    }

    @Override
    public void onEnd() {
        ViewUtils.closeDialog(loadingDialog);
    }

    @Override
    public void onResult(ApiResult apiResult, UserInfo2 userInfo) {
        if (apiResult.isSuccess()) {
            ThreadPools.post(new Runnable() {

                @Override
                public void run() {
                    DeviceUtils.showToastWithType("修改密码成功", ToastType.SUCCESS);
                }
                
            });
            // The page leaves 1000 ms after the success toast is posted, so the toast is shown
            // while the form is still on screen.
            ThreadPools.schedule(1000, new Runnable() {

                @Override
                public void run() {
                    page.goBack();
                }
                
            });
        } else {
            // This fallback text is replaced by the server's message whenever a result object is
            // present.
            String errorMsg = "修改密码失败";
            if (apiResult != null) {
                errorMsg = apiResult.getMessage();
            }
            DeviceUtils.showToastWithType(errorMsg, ToastType.ERROR);

            // 错误码11时重新登录
            if (apiResult.getCode() == 11) {
               AccountComponent.getInstance().login();
            }
        }
    }
}
