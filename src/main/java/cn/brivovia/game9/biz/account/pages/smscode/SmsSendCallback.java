/*
 * Handles the reply to the send request started by SmsCodeSendPage.submitSmsCode. The loading
 * dialog spans onStart to onEnd, and onResult casts the first argument to ApiResult for
 * handleSendResult. On success, dialog 1043 opens with the phone. Codes 13 and 12 switch the send
 * page into captcha mode, 20, 22 and 24 show a throttling toast and refocus the phone field, and
 * 21 and 23 as well as every other code show the server's message.
 */
package cn.brivovia.game9.biz.account.pages.smscode;

import cn.brivovia.game9.biz.account.common.FragmentArgs;
import cn.brivovia.game9.biz.account.common.TaskListener;
import cn.brivovia.game9.biz.account.common.ViewUtils;
import cn.brivovia.game9.biz.account.login.response.ApiResult;
import cn.brivovia.game9.biz.account.login2.DeviceUtils;
import cn.brivovia.game9.biz.account.login2.LoginType;
import cn.brivovia.game9.biz.account.pages.garnisher.CaptchaGarnisher;
import cn.brivovia.game9.biz.base.ui.SpinningDialog;
import cn.brivovia.game9.biz.home.ActivityLauncher;
import cn.brivovia.game9.lib.thread.ThreadPools;

class SmsSendCallback implements TaskListener {
    final SmsCodeSendPage page;
    final SpinningDialog dialog;
    final String phone;

    SmsSendCallback(SmsCodeSendPage page, SpinningDialog spinningDialog, String phone) {
        this.page = page;
        this.dialog = spinningDialog;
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
        // Success returns early, so none of the code below runs for it.
        if (result.isSuccess()) {
            FragmentArgs data = new FragmentArgs();
            data.data = this.phone;
            ActivityLauncher.launchDialogAccountWithArgs(this.page.getActivity(), 1043, data);
            return;
        }

        // The garnisher is built for every failure code, but only the captcha branch uses it. It
        // binds the send page's captcha row to this phone.
        CaptchaGarnisher captchaGarnisher = new CaptchaGarnisher(this.page.captchaLayout, phone, LoginType.SendSmsCode);
        // 13: captcha required, 12: captcha incorrect
        if (result.getCode() == 13 || result.getCode() == 12) {
            // The view switch and the captcha refresh are posted together, so the row becomes
            // visible before the new captcha loads.
            ThreadPools.post(new ShowCaptchaViewRunnable(this, captchaGarnisher));

            if (result.getCode() == 13) {
                DeviceUtils.showToast("请输入验证码!");
            } else {
                DeviceUtils.showToast("验证码输入错误!");
            }
        } else if (result.getCode() == 20 || result.getCode() == 22 || result.getCode() == 24) {
            DeviceUtils.showToast(result != null ? result.getMessage() : "请求短信验证码过于频繁，请稍后再试");
            // After a too-frequent reply, focus returns to the phone field so the user can retry.
            ThreadPools.post(new FocusPhoneRunnable(this));
        } else if (result.getCode() == 21 || result.getCode() == 23) {
            // Codes 21 and 23 show the server's message but do not refocus the phone field.
            DeviceUtils.showToast(result != null ? result.getMessage() : "坑爹啊，发送超过限制!");
        } else {
            DeviceUtils.showToast(result != null ? result.getMessage() : "发送失败!");
        }
    }
}
