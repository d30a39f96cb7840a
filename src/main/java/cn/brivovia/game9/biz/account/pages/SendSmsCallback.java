/*
 * Listens to an SMS code send request. It shows a spinning dialog while the request runs, closes
 * the dialog at the end, and routes the ApiResult by its code. Success reopens the account page
 * with the phone number as plain data. Code 13 reopens it with a JSON payload that asks for a
 * captcha. The other codes either stay silent or show the server's message as a toast.
 */
package cn.brivovia.game9.biz.account.pages;

import cn.brivovia.game9.biz.account.common.FragmentArgs;
import cn.brivovia.game9.biz.account.common.TaskListener;
import cn.brivovia.game9.biz.account.common.ViewUtils;
import cn.brivovia.game9.biz.account.login2.DeviceUtils;
import cn.brivovia.game9.biz.account.login.response.ApiResult;
import cn.brivovia.game9.biz.base.ui.SpinningDialog;
import cn.brivovia.game9.biz.home.ActivityLauncher;

import org.json.JSONException;
import org.json.JSONObject;

class SendSmsCallback implements TaskListener {
    final SmsCodeLoginPage page;
    final SpinningDialog loadingDialog;
    final String phone;

    SendSmsCallback(SmsCodeLoginPage page, SpinningDialog loadingDialog, String phone) {
        this.page = page;
        this.loadingDialog = loadingDialog;
        this.phone = phone;
    }

    @Override
    public void onResult(Object result, Object extra) {
        // The raw result is cast to ApiResult, so a result of any other type throws
        // ClassCastException here.
        onSendResult((ApiResult) result, extra);
    }

    @Override
    public void onStart() {
        ViewUtils.openDialog(loadingDialog);
    }

    @Override
    public void onEnd() {
        ViewUtils.closeDialog(loadingDialog);
    }

    public void onSendResult(ApiResult result, Object extra) {
        if (result.isSuccess()) {
            // 携带手机号跳转
            FragmentArgs args = new FragmentArgs();
            args.data = this.phone;
            ActivityLauncher.launchBaseAccountWithArgs(page.getActivity(), 1035, args);
        } else if (result.getCode() == 13) {
            // 跳转并要求显示图形验证码
            JSONObject jsonObject = new JSONObject();
            try {
                // If put throws, the payload keeps only the keys added before the failure.
                jsonObject.put("phonenum", this.phone);
                jsonObject.put("isNeedCaptcha", true);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            FragmentArgs args = new FragmentArgs();
            // arg1 set to 1 together with JSON data is the pairing that SmsCodeSendPage handles:
            // it parses data for phonenum and isNeedCaptcha.
            args.arg1 = 1;
            args.data = jsonObject.toString();
            ActivityLauncher.launchBaseAccountWithArgs(page.getActivity(), 1036, args);
        } else if (result.getCode() == 12) {
            // 图形验证码错误，不进行任何操作
        } else if (result.getCode() == 20 || result.getCode() == 22 || result.getCode() == 24) {
            // Codes 20, 22 and 24 show the server's message as a toast.
            String msg = (result != null) ? result.getMessage() : "请求短信验证码过于频繁，请稍后再试";
            DeviceUtils.showToast(msg);
        } else if (result.getCode() == 21 || result.getCode() == 23) {
            // 这些错误码不提示
        } else {
            // Any code not matched above also shows the server's message.
            String msg = (result != null) ? result.getMessage() : "发送失败!";
            DeviceUtils.showToast(msg);
        }
    }
}
