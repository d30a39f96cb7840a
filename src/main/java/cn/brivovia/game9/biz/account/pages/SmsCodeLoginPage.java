/*
 * Second step of phone login. The page receives a phone number through its "args" FragmentArgs,
 * shows a masked hint, and collects the SMS code, plus a captcha when that section is visible. A
 * java.util.Timer ticks once per second through CountdownTimerTask, which posts CountdownTask to
 * update the resend button, so countdown, timer and sendSmsCodeButton are shared between these
 * classes. Resending restarts the countdown and calls sendSmsCode, whose result SendSmsCallback
 * handles. Login builds a UserInfo2 and passes it to AccountTasks with an SmsCodeLoginCallback.
 */
package cn.brivovia.game9.biz.account.pages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.brivovia.game9.R;
import cn.brivovia.game9.biz.account.AccountComponent;
import cn.brivovia.game9.biz.account.common.AccountTasks;
import cn.brivovia.game9.biz.account.common.AccountUtils;
import cn.brivovia.game9.biz.account.common.FragmentArgs;
import cn.brivovia.game9.biz.account.common.TaskListener;
import cn.brivovia.game9.biz.account.common.ViewUtils;
import cn.brivovia.game9.biz.account.login.LoginFacade;
import cn.brivovia.game9.biz.account.login2.DeviceUtils;
import cn.brivovia.game9.biz.account.login.util.StringUtils;
import cn.brivovia.game9.biz.account.pages.garnisher.SmartIconLoginGarnisher;
import cn.brivovia.game9.biz.account.request.UserInfo2;
import cn.brivovia.game9.biz.base.ui.SpinningDialog;
import cn.brivovia.game9.biz.home.ActivityLauncher;
import cn.brivovia.game9.biz.home.BaseTabView;
import cn.brivovia.game9.lib.thread.ThreadPools;
import cn.brivovia.game9.module.message.EventType;

import java.util.Timer;

/**
 * 验证码登陆界面
 */
public class SmsCodeLoginPage extends BaseTabView implements OnClickListener {

    /**
     * Package-visible so the key listeners and helper tasks in this package can read and clear it.
     */
    EditText smsCodeEdit;
    private EditText captchaEdit;

    // 图形验证码区域
    LinearLayout captchaLayout;

    Button sendSmsCodeButton;
    /**
     * Seconds left before a resend is allowed. CountdownTask decrements it, and stopCountdown
     * resets it to 60.
     */
    int countdown = 60;

    /**
     * Non-null only while a countdown runs; startCountdown and stopCountdown both rely on this.
     */
    private Timer timer = null;

    /**
     * Stays empty when no "args" entry is supplied.
     */
    private String phone = "";

    @Override
    public boolean shouldShowTitle() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only once, and the view is reused on later calls.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.account_smscode_login_page, container, false);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initViews runs before the phone is read from the arguments, so its countdown starts
        // whatever phone arrives.
        initViews();

        Bundle b = getArguments();
        if (b != null && b.containsKey("args")) {
            FragmentArgs args = b.getParcelable("args");
            phone = args.data;
        }

        String hint = phone;
        // An 11-digit number keeps its first three and last four digits, so 12345678901 becomes
        // 123****8901. Numbers of any other length are shown unmasked.
        if (hint.length() == 11) {
            hint = hint.substring(0, 3) + "****" + hint.substring(7, 11);
        }
        hint = String.format("正在向 %s 发送验证码", hint);

        TextView hintTv = (TextView) findView(R.id.account_smscodelogin_sendsmscodehint_textview);
        hintTv.setText(hint);
    }

    private void initViews() {
        ((TextView) findView(R.id.tvHeaderBarTitle)).setText("手机号登录");

        findView(R.id.account_smscode_login_msg_textview).setVisibility(View.GONE);
        findView(R.id.hideBtn).setVisibility(View.VISIBLE);
        findView(R.id.btnHeaderBarBack).setOnClickListener(this);
        findView(R.id.hideBtn).setOnClickListener(this);
        findView(R.id.account_smscodelogin_login_button).setOnClickListener(this);
        sendSmsCodeButton = (Button) findView(R.id.account_smscodelogin_sendsmscode_button);
        sendSmsCodeButton.setOnClickListener(this);
        // sendSmsCodeButton must be assigned before this call, because startCountdown disables it.
        // The page therefore opens with resend locked.
        startCountdown();

        smsCodeEdit = (EditText) findView(R.id.account_smscodelogin_smscode_edittext);
        smsCodeEdit.setOnKeyListener(new SmsInputKeyListener(this));

        captchaLayout = (LinearLayout) findView(R.id.account_section_captcha_linearlayout);
        captchaLayout.setVisibility(View.GONE);

        captchaEdit = (EditText) findView(R.id.account_captcha_edittext);
        captchaEdit.setOnKeyListener(new CaptchaKeyListener(this));

        initSmartIconLogin();

        // Deferred through ThreadPools. ShowKeyboardTask skips the keyboard if a code is already
        // present.
        ThreadPools.post(new ShowKeyboardTask(this));
    }

    private void initSmartIconLogin() {
        LinearLayout smartIconLoginLayout = (LinearLayout) findView(R.id.account_smarticonlogin_linearlayout);

        SmartIconLoginGarnisher smartIconLoginView = new SmartIconLoginGarnisher(smartIconLoginLayout);
        smartIconLoginView.showUcLoginDefault();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btnHeaderBarBack:
            goBack();
            break;
        case R.id.hideBtn:
            // 跳转到注册页面
            ActivityLauncher.launchBaseAccount(getActivity(), 1039);

            AccountComponent.getInstance().trackEvent("btn_signup`" + LoginFacade.getLoginSourceName() + "``");
            break;
        case R.id.account_smscodelogin_sendsmscode_button:
            // Restarting first disables the button at once, even when sendSmsCode then rejects the
            // input with a toast.
            startCountdown();
            sendSmsCode();
            break;
        case R.id.account_smscodelogin_login_button:
            login();
            break;
        default:
            break;
        }
    }

    /**
     * 执行登录操作
     */
    final void login() {
        // Reached from the login button and from Enter in either input field. Each check stops at
        // the first failure with a toast.
        String phone = this.phone;

        // The sign-in event is tracked only when no captcha is shown and no user is logged in yet.
        if (!captchaLayout.isShown() && !AccountComponent.getInstance().isLogined()) {
            AccountComponent.getInstance().trackEvent("btn_signin`" + LoginFacade.getLoginSourceName() + "``");
        }

        boolean result = AccountUtils.isValidPhone(phone);
        if (!result) {
            DeviceUtils.showToast("手机号码不正确");
            return;
        }

        String smsCode = smsCodeEdit.getText().toString();
        if (StringUtils.isEmpty(smsCode)) {
            DeviceUtils.showToast("请输入短信验证码！");
            return;
        }

        String captchaText = (captchaEdit == null) ? "" : captchaEdit.getText().toString();
        // A captcha is required only while its section is on screen.
        if (captchaLayout.isShown() && StringUtils.isBlank(captchaText)) {
            DeviceUtils.showToast("请输入图形验证码！");
            return;
        }

        // The SMS code travels in the session key field and the captcha text in the avatar URL
        // field. The other fields are set to fixed values.
        UserInfo2 userInfo = new UserInfo2();
        userInfo.setUserName(phone);
        userInfo.setAvatarType(3);
        userInfo.setSessionKey(smsCode);
        userInfo.setVip(true);
        userInfo.setMale(true);
        userInfo.setAvatarUrl(captchaText);
        userInfo.setLevel(0);

        AccountTasks.loginByUserInfo(userInfo, createLoginCallback());
    }

    private TaskListener createLoginCallback() {
        // Each attempt gets a new loading dialog, which is passed to SmsCodeLoginCallback.
        SpinningDialog loadingDialog = ViewUtils.createLoadingDialog(getActivity(), "正在轻松登录...");
        return new SmsCodeLoginCallback(this, loadingDialog);
    }

    /**
     * 执行验证码发送操作
     */
    private void sendSmsCode() {
        String verificationCode = (captchaEdit == null) ? "" : captchaEdit.getText().toString();
        // Sending follows the same captcha rule as login: a visible captcha section must hold
        // non-blank text.
        if (captchaLayout.isShown() && StringUtils.isBlank(verificationCode)) {
            DeviceUtils.showToast("请输入验证码！");
            return;
        }

        final String currentPhone = this.phone;

        boolean result = AccountUtils.isValidPhone(currentPhone);
        if (result) {
            // The phone and captcha text go to AccountTasks.loginByPassword, and SendSmsCallback
            // handles the result codes and navigation.
            AccountTasks.loginByPassword(currentPhone, verificationCode, createSendCallback(currentPhone));
        } else {
            DeviceUtils.showToast("请输入正确的手机号码");
        }
    }

    private TaskListener createSendCallback(String phone) {
        SpinningDialog loadingDialog = ViewUtils.createLoadingDialog(getActivity(), "正在发送短信验证码");
        return new SendSmsCallback(this, loadingDialog, phone);
    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed by returning true; the page posts a SLIDING_MENU_REBOUND event with
        // argument 3 instead.
        eventCenter.post(EventType.SLIDING_MENU_REBOUND, null, 3);
        return true;
    }

    /**
     * Called on the Timer thread; the view work is posted as CountdownTask instead of touching
     * views here.
     */
    final void onCountdownTick() {
        ThreadPools.post(new CountdownTask(this));
    }

    public void startCountdown() {
        // Any running timer is cancelled first, which also resets countdown to 60, so each restart
        // counts down from 60.
        if (timer != null) {
            stopCountdown();
        }
        sendSmsCodeButton.setEnabled(false);
        timer = new Timer();
        // With zero delay, the first tick shows 60 immediately, and the following ticks show 59
        // through 1. The tick that sees 0, 60 seconds after the start, stops the timer and
        // re-enables the button.
        timer.schedule(new CountdownTimerTask(this), 0, 1000);
    }

    public void stopCountdown() {
        // With no timer running, this does nothing, and the counter and button text are left
        // unchanged.
        if (timer != null) {
            timer.cancel();
            timer = null;

            countdown = 60;
            sendSmsCodeButton.setText("重新发送");
            sendSmsCodeButton.setEnabled(true);
        }
    }
}
