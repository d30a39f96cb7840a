/*
 * Task listener for account registration: it wraps the task in a loading dialog and then routes
 * the result. On success it packs the new ucid and the password the user entered into JSON and
 * opens account dialog 1048 with that JSON as its argument. On failure it builds a captcha helper
 * for the page's captcha layout; codes 13 and 12 post a task that switches the form to captcha
 * entry, and the other codes only show a toast.
 */
package cn.brivovia.game9.biz.account.pages.smscode;

import cn.brivovia.game9.biz.account.common.AccountUtils;
import cn.brivovia.game9.biz.account.common.FragmentArgs;
import cn.brivovia.game9.biz.account.common.TaskListener;
import cn.brivovia.game9.biz.account.common.ViewUtils;
import cn.brivovia.game9.biz.account.login2.LoginType;
import cn.brivovia.game9.biz.account.login2.DeviceUtils;
import cn.brivovia.game9.biz.account.login.response.ApiResult;
import cn.brivovia.game9.biz.account.pages.garnisher.CaptchaGarnisher;
import cn.brivovia.game9.biz.account.request.UserInfo2;
import cn.brivovia.game9.biz.base.ui.SpinningDialog;
import cn.brivovia.game9.biz.home.ActivityLauncher;
import cn.brivovia.game9.biz.util.GameUtil;
import cn.brivovia.game9.lib.thread.ThreadPools;

import org.json.JSONException;
import org.json.JSONObject;

class RegisterCallback implements
        TaskListener<ApiResult, UserInfo2> {
    final RegisterDialogPage page;
    final SpinningDialog dialog;
    /**
     * The password is kept here so the success payload can carry it next to the ucid from the
     * response.
     */
    final String password;

    RegisterCallback(RegisterDialogPage page, SpinningDialog loadingDialog, String password) {
        this.page = page;
        this.dialog = loadingDialog;
        this.password = password;
    }

    @Override
    public void onResult(ApiResult status, UserInfo2 user) {
        onRegisterResult(status, user);
    }

    @Override
    public void onStart() {
        ViewUtils.openDialog(dialog);
    }

    @Override
    public void onEnd() {
        ViewUtils.closeDialog(dialog);
    }

    public void onRegisterResult(ApiResult status, UserInfo2 user) {
        if (status.isSuccess()) {
            String ucid = status.getData().optString("ucid");
            JSONObject registerJson = new JSONObject();
            try {
                registerJson.put("ucid", ucid);
                registerJson.put("password", password);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The JSON travels as a string in FragmentArgs.data; RegisterSuccessDialogPage parses
            // it back under the same keys, ucid and password.
            FragmentArgs arg = new FragmentArgs();
            arg.data = registerJson.toString();

            ActivityLauncher.launchDialogAccountWithArgs(page.getActivity(), 1048, arg);
        } else {
            // The captcha id joins the user id and the device IMEI with an underscore, and
            // ShowCaptchaTask later refreshes the captcha with that same id.
            String cid = AccountUtils.getUserId() + "_" + GameUtil.getImei(page.getActivity());
            CaptchaGarnisher captchaPage = new CaptchaGarnisher(page.captchaLayout, cid,
                    LoginType.Reg);
            if (status.getCode() == 13 || status.getCode() == 12) {
                // 隐藏密码，刷新验证码
                ThreadPools.post(new ShowCaptchaTask(this, captchaPage, cid));
                // Code 13 asks the user to enter a captcha, and code 12 reports a wrong captcha.
                if (status.getCode() == 13) {
                    DeviceUtils.showToast("请输入验证码！");
                } else {
                    DeviceUtils.showToast("验证码输入错误！");
                }
            } else if (status.getCode() == 101) {
                DeviceUtils.showToast("密码错误，请重新输入");
            } else {
                DeviceUtils.showToast(status != null ? status.getMessage() : "注册调用失败!");
            }
        }
    }
}
