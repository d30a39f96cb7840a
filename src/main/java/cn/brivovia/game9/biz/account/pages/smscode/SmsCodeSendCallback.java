/*
 * Handles the reply to an SMS code send started from the SMS login page. The loading dialog spans
 * onStart to onEnd, and onResult casts the first argument to ApiResult for handleSendResult. On
 * success, or when a captcha is required, it hands over to another account dialog (1043 or 1044)
 * and passes the phone along.
 */
package cn.brivovia.game9.biz.account.pages.smscode;

import cn.brivovia.game9.biz.account.common.FragmentArgs;
import cn.brivovia.game9.biz.account.common.TaskListener;
import cn.brivovia.game9.biz.account.common.ViewUtils;
import cn.brivovia.game9.biz.account.login.response.ApiResult;
import cn.brivovia.game9.biz.account.login2.DeviceUtils;
import cn.brivovia.game9.biz.base.ui.SpinningDialog;
import cn.brivovia.game9.biz.home.ActivityLauncher;

import org.json.JSONException;
import org.json.JSONObject;

class SmsCodeSendCallback implements TaskListener {
    final SmsCodeLoginPage page;
    final SpinningDialog dialog;
    final String phone;

    SmsCodeSendCallback(SmsCodeLoginPage page, SpinningDialog dialog, String phone) {
        this.page = page;
        this.dialog = dialog;
        this.phone = phone;
    }

    @Override
    public void onResult(Object obj, Object response) {
        ApiResult result = (ApiResult) obj;
        handleSendResult(result, response);
    }

    @Override
    public void onStart() {
        ViewUtils.openDialog(this.dialog);
    }

    @Override
    public void onEnd() {
        ViewUtils.closeDialog(this.dialog);
    }

    public void handleSendResult(ApiResult result, Object response) {
        // Success opens dialog 1043 with the phone as plain data and arg1 left unset.
        if (result.isSuccess()) {
            FragmentArgs data = new FragmentArgs();
            data.data = this.phone;
            ActivityLauncher.launchDialogAccountWithArgs(this.page.getActivity(), 1043, data);
        } else if (result.getCode() == 13) {
            // For code 13 the phone and a captcha flag are packed as JSON. Dialog 1044 with arg1 1
            // is parsed this way in SmsCodeSendPage.onViewCreated, which prefills the number and
            // shows a refreshed captcha.
            JSONObject json = new JSONObject();

            try {
                json.put("phonenum", this.phone);
                json.put("isNeedCaptcha", true);
            } catch (JSONException e) {
                // put only fails on invalid values, so a failure here is printed and the partly
                // filled JSON is still sent.
                e.printStackTrace();
            }
            FragmentArgs data = new FragmentArgs();
            data.arg1 = 1;
            data.data = json.toString();

            ActivityLauncher.launchDialogAccountWithArgs(this.page.getActivity(), 1044, data);
        } else if (result.getCode() == 12) {
            // no message for this code
        } else if (result.getCode() == 20 || result.getCode() == 22 || result.getCode() == 24) {
            DeviceUtils.showToast(result != null ? result.getMessage() : "请求短信验证码过于频繁，请稍后再试");
        } else if (result.getCode() == 21 || result.getCode() == 23) {
            // no message for these codes
        } else {
            DeviceUtils.showToast(result != null ? result.getMessage() : "发送失败!");
        }
    }
}
