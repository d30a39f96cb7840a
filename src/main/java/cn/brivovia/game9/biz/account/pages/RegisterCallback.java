/*
 * Handles the result of an account registration started from UcidRegisterFragment. onStart and
 * onEnd show and hide the loading dialog around the task. On success it packs the returned ucid
 * and the submitted password into a JSON string inside FragmentArgs and launches the next account
 * page with it. This is the same ucid and password shape that RegisterSuccessFragment parses. On
 * failure it reveals the captcha section for codes 13 and 12 and shows a toast for every code.
 */
package cn.brivovia.game9.biz.account.pages;

import cn.brivovia.game9.biz.account.common.AccountUtils;
import cn.brivovia.game9.biz.account.common.FragmentArgs;
import cn.brivovia.game9.biz.account.common.TaskListener;
import cn.brivovia.game9.biz.account.common.ViewUtils;
import cn.brivovia.game9.biz.account.login2.DeviceUtils;
import cn.brivovia.game9.biz.account.login2.LoginType;
import cn.brivovia.game9.biz.account.login.response.ApiResult;
import cn.brivovia.game9.biz.account.request.UserInfo2;
import cn.brivovia.game9.biz.account.pages.garnisher.CaptchaGarnisher;
import cn.brivovia.game9.biz.base.ui.SpinningDialog;
import cn.brivovia.game9.biz.home.ActivityLauncher;
import cn.brivovia.game9.biz.util.GameUtil;
import cn.brivovia.game9.lib.thread.ThreadPools;

import org.json.JSONException;
import org.json.JSONObject;

class RegisterCallback implements TaskListener {
    final UcidRegisterFragment fragment;
    final SpinningDialog loadingDialog;
    /**
     * Kept from submitRegister so the next page can receive the password together with the new
     * ucid.
     */
    final String password;

    RegisterCallback(UcidRegisterFragment fragment, SpinningDialog loadingDialog, String password) {
        this.fragment = fragment;
        this.loadingDialog = loadingDialog;
        this.password = password;
    }

    @Override
    public void onResult(Object result, Object result2) {
        ApiResult apiResult = (ApiResult) result;
        UserInfo2 user = (UserInfo2) result2;
        handleRegisterResult(apiResult, user);
    }

    @Override
    public void onStart() {
        ViewUtils.openDialog(loadingDialog);
    }

    @Override
    public void onEnd() {
        ViewUtils.closeDialog(loadingDialog);
    }

    public void handleRegisterResult(ApiResult apiResult, UserInfo2 user) {
        if (apiResult.isSuccess()) {
            // optString gives an empty string when the response data has no ucid, so a missing
            // field still launches the next page.
            String ucid = apiResult.getData().optString("ucid");

            JSONObject data = new JSONObject();
            try {
                data.put("ucid", ucid);
                data.put("password", password);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            FragmentArgs args = new FragmentArgs();
            args.data = data.toString();
            ActivityLauncher.launchBaseAccountWithArgs(fragment.getActivity(), 1040, args);
        } else {
            // The captcha is bound to the current user id and the device IMEI joined by an
            // underscore, e.g. id 42 and IMEI 123 give "42_123".
            String captchaUserId = AccountUtils.getUserId() + "_" + GameUtil.getImei(fragment.getActivity());
            CaptchaGarnisher captchaGarnisher = new CaptchaGarnisher(fragment.captchaSection, captchaUserId,
                    LoginType.Reg);

            // 显示验证码输入框
            if (apiResult.getCode() == 13
                    || apiResult.getCode() == 12) {

                // Both codes reveal the captcha section through a posted task; only the toast
                // differs.
                ThreadPools.post(new ShowRegisterTipTask(this, captchaGarnisher));

                if (apiResult.getCode() == 13) {
                    DeviceUtils.showToast("\u8bf7\u8f93\u5165\u9a8c\u8bc1\u7801\uff01");
                } else {
                    DeviceUtils.showToast("\u9a8c\u8bc1\u7801\u8f93\u5165\u9519\u8bef\uff01");
                }
            } else if (apiResult.getCode() == 101) {
                // Unlike LoginCallback, code 101 here only shows a toast and resets no fields.
                DeviceUtils.showToast("\u5bc6\u7801\u9519\u8bef\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165");
            } else {
                DeviceUtils.showToast(apiResult != null ? apiResult.getMessage() : "\u6ce8\u518c\u8c03\u7528\u5931\u8d25!");
            }
        }
    }
}
