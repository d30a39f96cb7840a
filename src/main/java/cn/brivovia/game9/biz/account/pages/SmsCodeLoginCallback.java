/*
 * Handles the response to an SMS-code login. It opens the loading dialog on start and closes it on
 * end. onResult casts the raw result and forwards it to onLoginResult. Success opens the next page
 * and then reports LOGINED. Every other outcome shows a toast, optionally a captcha, page 1036 or
 * a cleared code field, and then reports UNLOGINED to AccountComponent.
 */
package cn.brivovia.game9.biz.account.pages;

import cn.brivovia.game9.biz.account.AccountComponent;
import cn.brivovia.game9.biz.account.common.AccountStatus;
import cn.brivovia.game9.biz.account.common.FragmentArgs;
import cn.brivovia.game9.biz.account.common.TaskListener;
import cn.brivovia.game9.biz.account.common.ViewUtils;
import cn.brivovia.game9.biz.account.login.LoginFacade;
import cn.brivovia.game9.biz.account.login2.DeviceUtils;
import cn.brivovia.game9.biz.account.login2.FlagStore;
import cn.brivovia.game9.biz.account.login2.LoginType;
import cn.brivovia.game9.biz.account.login2.ToastType;
import cn.brivovia.game9.biz.account.login.response.ApiResult;
import cn.brivovia.game9.biz.account.pages.garnisher.CaptchaGarnisher;
import cn.brivovia.game9.biz.account.request.UserInfo2;
import cn.brivovia.game9.biz.base.ui.SpinningDialog;
import cn.brivovia.game9.biz.home.ActivityLauncher;
import cn.brivovia.game9.lib.thread.ThreadPools;

/**
 * Handles the SMS-login response and shows the loading dialog for the length of the request.
 */
class SmsCodeLoginCallback implements TaskListener {

    /**
     * Supplies the activity for launches and the captcha layout.
     */
    final SmsCodeLoginPage page;
    final SpinningDialog loadingDialog;

    SmsCodeLoginCallback(SmsCodeLoginPage page, SpinningDialog loadingDialog) {
        this.page = page;
        this.loadingDialog = loadingDialog;
    }

    @Override
    public void onResult(Object result, Object extra) {
        // The casts assume the task returns an ApiResult and passes back the UserInfo2 that was
        // submitted.
        onLoginResult((ApiResult) result, (UserInfo2) extra);
    }

    @Override
    public void onStart() {
        // Opened at start and closed at end so the dialog lasts exactly as long as the request.
        ViewUtils.openDialog(loadingDialog);
    }

    @Override
    public void onEnd() {
        ViewUtils.closeDialog(loadingDialog);
    }

    /**
     * The UserInfo2 in extra supplies the user name for the captcha and for page 1036.
     */
    public void onLoginResult(ApiResult result, UserInfo2 extra) {
        if (result != null && result.isSuccess()) {
            // The success toast comes before clearing the switch flag and launching the next page.
            DeviceUtils.showToastWithType("登录成功", ToastType.SUCCESS);
            // The pending switch is cleared only when a login flow was started.
            if (LoginFacade.isLoginStarted()) {
                LoginFacade.setSwitchPending(false);
            }
            // Opens account page 1033 with no arguments.
            ActivityLauncher.launchBaseAccount(page.getActivity(), 1033);

            // LOGINED is reported after the next page is launched.
            AccountComponent.getInstance().onStateChanged(AccountStatus.LOGINED);
            return;
        }

        // Codes 13 and 12 both show a captcha section for the submitted account. 13 asks for a
        // captcha, and 12 reports a wrong one.
        if (result.getCode() == 13 || result.getCode() == 12) {
            // 需要验证码
            CaptchaGarnisher captchaGarnisher = new CaptchaGarnisher(page.captchaLayout, extra.getUserName(), LoginType.SmsCodeLogin);
            // Posted rather than shown inline, so the section appears through ThreadPools.
            ThreadPools.post(new ShowCaptchaTask(this, captchaGarnisher));

            if (result.getCode() == 13) {
                DeviceUtils.showToast("请输入验证码!");
            } else {
                DeviceUtils.showToast("验证码输入错误!");
            }
        } else if (result.getCode() == 137) {
            // 验证码错误，清空短信验证码输入
            ThreadPools.post(new ClearSmsCodeTask(this));

            // Code 137 clears the SMS code field through a posted task and asks for the code
            // again.
            DeviceUtils.showToast("短信验证码错误，请重新输入");
        } else if (result.getCode() == 139 || result.getCode() == 140) {
            // For 139 and 140, the disableSmsCode flag turns this into a plain toast. Otherwise
            // page 1036 opens with the account and the server message is shown.
            if (FlagStore.isFlag("disableSmsCode")) {
                // With the disableSmsCode flag set, only this toast appears; no page opens.
                DeviceUtils.showToast("很抱歉，手机号登录暂不可用");
            } else {
                FragmentArgs args = new FragmentArgs();
                // arg1 is 0, and data carries the submitted user name for page 1036.
                args.arg1 = 0;
                args.data = extra.getUserName();
                ActivityLauncher.launchBaseAccountWithArgs(page.getActivity(), 1036, args);

                // Shows the server's own message after page 1036 opens.
                DeviceUtils.showToast(result.getMessage());
            }
        } else if (result.getCode() != 13) {
            // Any code not handled above shows the server message.
            String msg = (result != null) ? result.getMessage() : "登录频繁!";
            DeviceUtils.showToast(msg);
        } else {
            String msg = (result != null) ? result.getMessage() : "服务器无响应!";
            DeviceUtils.showToast(msg);
        }

        // Every path that does not succeed ends by reporting UNLOGINED.
        AccountComponent.getInstance().onStateChanged(AccountStatus.UNLOGINED);
    }
}
