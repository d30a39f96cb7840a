/*
 * Receives the outcome of a ticket login started by TicketLoginFragment.login(), and keeps a
 * spinning dialog open between onStart and onEnd. onResult hands the raw result and the submitted
 * UserInfo2 to onLoginResult. On success it finishes the login and closes the page. On failure it
 * picks an action by error code: show the captcha, open dialog page 1044, or show the server
 * message. Both the success path and the failure path end by reporting the new account status to
 * AccountComponent.
 */
package cn.brivovia.game9.biz.account.pages.smscode;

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

import org.json.JSONException;
import org.json.JSONObject;

class TicketLoginCallback implements TaskListener {

    final TicketLoginFragment outer;

    final SpinningDialog dialog;

    TicketLoginCallback(TicketLoginFragment outer, SpinningDialog dialog) {
        this.outer = outer;
        this.dialog = dialog;
    }

    @Override
    public void onResult(Object result, Object loginBean) {
        // Both arguments are cast without checks, so any other types throw ClassCastException.
        onLoginResult((ApiResult) result, (UserInfo2) loginBean);
    }

    @Override
    public void onStart() {
        ViewUtils.openDialog(dialog);
    }

    @Override
    public void onEnd() {
        ViewUtils.closeDialog(dialog);
    }

    /**
     * The success branch reports LOGINED only after goBack(). Every failure branch, including the
     * one where SMS login is disabled, falls through to report UNLOGINED at the end.
     */
    public void onLoginResult(ApiResult result, UserInfo2 userInfo) {
        if (result != null && result.isSuccess()) {
            //登陆成功
            DeviceUtils.showToastWithType("", ToastType.SUCCESS);
            LoginFacade.setAutoLoginEnabled(false);
            outer.goBack();
            
            AccountComponent.getInstance().onStateChanged(AccountStatus.LOGINED);

        }else{
            
            // Binds captcha refreshing to the page's captcha layout and this user name. Only the
            // code 12/13 branch hands it on.
            CaptchaGarnisher captchaRefresher = new CaptchaGarnisher(outer.captchaLayout, userInfo.getUserName(), LoginType.TicketLogin);
            
            // Codes 12 and 13 both show and refresh the captcha through a posted
            // ReturnToLoginTask, which in turn calls setCaptchaShown(true). They differ only in
            // the toast.
            if (result.getCode() == 13 || result.getCode() == 12) {
                //需要显示并刷新验证码
                ThreadPools.post(new ReturnToLoginTask(this, captchaRefresher, userInfo));
                if(result.getCode() == 13){
                    DeviceUtils.showToast("");
                }else{
                    DeviceUtils.showToast("");
                }
            }else if(result.getCode() == 139 || result.getCode() == 140){

                // When the disableSmsCode flag is set, only a toast is shown and no page is
                // opened.
                if (FlagStore.isFlag("disableSmsCode")) {
                    DeviceUtils.showToast("很抱歉，手机号登录暂不可用");
                } else {

                    // 需要短信验证的操作
                    JSONObject jo = new JSONObject();

                    try {
                        jo.put("phonenum", userInfo.getUserName());
                        jo.put("isNeedCaptcha", false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // arg1 = 1 with a JSON string in data, e.g.
                    // {"phonenum":"<number>","isNeedCaptcha":false}. login() opens the same page
                    // 1044 with arg1 = 0 and the bare number instead.
                    FragmentArgs args = new FragmentArgs();
                    args.arg1 = 1;
                    args.data = jo.toString();

                    // 跳转到短信登录界面，跳转带上登录手机号，以及是否需要验证码的标志，使用FragmentArgs传参。
                    ActivityLauncher.launchDialogAccountWithArgs(outer.getActivity(), 1044, args);
                    DeviceUtils.showToast(result.getMessage());
                    // A visible captcha section has its text cleared by a posted PageTextClearer
                    // and is hidden, so a later login() no longer asks for a captcha.
                    if(outer.captchaLayout.isShown()){
                        ThreadPools.post(new PageTextClearer(this));
                        outer.setCaptchaShown(false);
                    }
                }
            }else {
                //其它错误
                if (result.getCode() != 13) {
                    DeviceUtils.showToast(result != null ? result.getMessage() : "");
                } else {
                    DeviceUtils.showToast(result != null ? result.getMessage() : "服务器无响应!");
                }
            }
            AccountComponent.getInstance().onStateChanged(AccountStatus.UNLOGINED);
        }

    }

}
