/*
 * Reacts to the result of the SMS code request. While the task runs, it opens the spinning dialog
 * and closes it afterwards. On success it opens the code page with the phone number. A code of 13
 * or 12 reveals the captcha row, and other failures show a toast.
 */
package cn.brivovia.game9.biz.account.pages;

import android.view.View;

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

/**
 * Result of the SMS code request sent from SmsCodeSendPage: a sent code opens the code page (1035)
 * for the phone; 13 and 12 show the captcha row.
 */
class SendSmsCodeCallback implements TaskListener<ApiResult, Object> {
    final SmsCodeSendPage page;
    final SpinningDialog dialog;
    final String phone;

    /**
     * The phone is captured at submit time, so later edits to the field do not change what is
     * forwarded or used for the captcha.
     */
    SendSmsCodeCallback(SmsCodeSendPage page, SpinningDialog dialog, String phone) {
        this.page = page;
        this.dialog = dialog;
        this.phone = phone;
    }

    @Override
    public void onStart() {
        // Opened when the task starts and closed in onEnd, so the dialog covers exactly the
        // request.
        ViewUtils.openDialog(dialog);
    }

    @Override
    public void onEnd() {
        ViewUtils.closeDialog(dialog);
    }

    @Override
    public void onResult(ApiResult result, Object extra) {
        if (result.isSuccess()) {
            FragmentArgs args = new FragmentArgs();
            // The phone number rides in args.data so the next page knows which number the code
            // went to.
            args.data = phone;
            ActivityLauncher.launchBaseAccountWithArgs(page.getActivity(), 1035, args);
        } else if (result.getCode() == 13 || result.getCode() == 12) {
            // Built on the callback's thread and declared final so the posted Runnable below can
            // use it.
            final CaptchaGarnisher captcha = new CaptchaGarnisher(page.captchaLayout, phone, LoginType.SendSmsCode);
            // Making the row visible and loading a fresh captcha are posted through ThreadPools
            // rather than run here.
            ThreadPools.post(new Runnable() {
                @Override
                public void run() {
                    page.captchaLayout.setVisibility(View.VISIBLE);
                    captcha.refreshCaptcha(phone, null);
                }
            });
            // 13 prompts for a captcha; 12 says the entered one was wrong.
            DeviceUtils.showToast(result.getCode() == 13 ? "请输入验证码!" : "验证码输入错误!");
        } else if (result.getCode() == 21 || result.getCode() == 23) {
            // For 21 and 23 nothing is shown: no toast and no captcha.
            return;
        } else {
            // A null server message falls back to a generic send-failed text.
            DeviceUtils.showToast(result.getMessage() != null ? result.getMessage() : "发送失败!");
        }
    }
}
