/*
 * First step of phone login. The page collects a phone number, plus a captcha when shown, and
 * submits it through AccountTasks.loginByPassword with a SendSmsCodeCallback. An "args" entry can
 * prefill the form: arg1 0 puts data straight into the phone field, while arg1 1 parses data as
 * JSON and can reveal and refresh the captcha section. initViews must run before the arguments are
 * read, because it looks up the fields and hides the captcha section that the JSON path may show
 * again.
 */
package cn.brivovia.game9.biz.account.pages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.brivovia.game9.R;
import cn.brivovia.game9.biz.account.AccountComponent;
import cn.brivovia.game9.biz.account.common.AccountStatus;
import cn.brivovia.game9.biz.account.common.AccountTasks;
import cn.brivovia.game9.biz.account.common.AccountUtils;
import cn.brivovia.game9.biz.account.common.FragmentArgs;
import cn.brivovia.game9.biz.account.common.ViewUtils;
import cn.brivovia.game9.biz.account.login.LoginFacade;
import cn.brivovia.game9.biz.account.login2.DeviceUtils;
import cn.brivovia.game9.biz.account.login2.LoginRequest;
import cn.brivovia.game9.biz.account.login2.LoginType;
import cn.brivovia.game9.biz.account.login.log.AccountLogger;
import cn.brivovia.game9.biz.account.login.util.StringUtils;
import cn.brivovia.game9.biz.account.pages.garnisher.CaptchaGarnisher;
import cn.brivovia.game9.biz.account.pages.garnisher.SmartIconLoginGarnisher;
import cn.brivovia.game9.biz.base.ui.SpinningDialog;
import cn.brivovia.game9.biz.home.ActivityLauncher;
import cn.brivovia.game9.biz.home.BaseTabView;
import cn.brivovia.game9.lib.thread.ThreadPools;
import cn.brivovia.game9.module.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送短信验证码
 */
public class SmsCodeSendPage extends BaseTabView implements OnClickListener {

    LinearLayout captchaLayout;
    EditText phoneEdit;
    private EditText captchaEdit;

    @Override
    public boolean shouldShowTitle() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.account_smscode_send_page, container, false);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void initViews() {
        ((TextView) findView(R.id.tvHeaderBarTitle)).setText("手机号登录");

        LoginRequest request = LoginFacade.getCurrentLogin();
        // The message line shows the current login request's token. It is hidden when there is no
        // request or the token is empty.
        if (request == null || StringUtils.isEmpty(request.getToken())) {
            ((TextView) findView(R.id.account_smscode_send_msg_textview)).setVisibility(View.GONE);
        } else {
            ((TextView) findView(R.id.account_smscode_send_msg_textview)).setText(request.getToken());
        }

        findView(R.id.hideBtn).setVisibility(View.VISIBLE);
        findView(R.id.btnHeaderBarBack).setOnClickListener(this);
        findView(R.id.hideBtn).setOnClickListener(this);
        findView(R.id.account_smscode_submit_button).setOnClickListener(this);

        initSmartIconLogin();

        captchaLayout = (LinearLayout) findView(R.id.account_section_captcha_linearlayout);
        // Hidden by default; only the arg1 == 1 path in onViewCreated makes it visible again.
        captchaLayout.setVisibility(View.GONE);

        phoneEdit = (EditText) findView(R.id.account_smscodesend_phonenum_edittext);

        captchaEdit = (EditText) findView(R.id.account_captcha_edittext);

        // Key handling for the phone field goes through PhoneKeyListener, which is handed this
        // page.
        phoneEdit.setOnKeyListener(new PhoneKeyListener(this));

        ThreadPools.post(new ShowPhoneKeyboardTask(this));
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

            // After leaving, an UNLOGINED state change is reported only when the account manager
            // has no logged-in user.
            if (!app.getAccountManager().isLoggedIn()) {
                AccountComponent.getInstance().onStateChanged(AccountStatus.UNLOGINED);
            }
            break;
        case R.id.hideBtn:
            // 跳转到注册页面
            ActivityLauncher.launchBaseAccount(getActivity(), 1039);

            AccountComponent.getInstance().trackEvent("btn_signup`" + LoginFacade.getLoginSourceName() + "``");
            break;
        case R.id.account_smscode_submit_button:
            submit();
            break;
        default:
            break;
        }
    }

    /**
     * 执行提交操作。
     */
    final void submit() {
        // The phone comes from the editable field, unlike SmsCodeLoginPage, which takes the phone
        // from its arguments.
        String phoneNum = phoneEdit.getText().toString();

        String captchaText = (captchaEdit == null) ? "" : captchaEdit.getText().toString();
        // The captcha is checked before the phone, so a missing captcha is reported even when the
        // number is invalid.
        if (captchaLayout.isShown() && StringUtils.isBlank(captchaText)) {
            DeviceUtils.showToast("请输入验证码！");
            return;
        }

        if (AccountUtils.isValidPhone(phoneNum)) {
            // Each submit creates a new loading dialog and passes it, with the number, to
            // SendSmsCodeCallback.
            SpinningDialog loadingDialog = ViewUtils.createLoadingDialog(getActivity(), "正在发送短信验证码");
            AccountTasks.loginByPassword(phoneNum, captchaText, new SendSmsCodeCallback(this, loadingDialog, phoneNum));
        } else {
            DeviceUtils.showToast("请输入正确的手机号码");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();

        Bundle b = getArguments();
        if (b != null && b.containsKey("args")) {
            FragmentArgs args = b.getParcelable("args");
            // The null checks guard against an "args" key whose Parcelable is null. arg1 0 means
            // data is a bare phone number.
            if (args != null && args.arg1 == 0) {
                String phone = args.data;
                phoneEdit.setText(phone);
            }

            if (args != null && args.arg1 == 1) {
                try {
                    // Expects JSON such as {"phonenum":"12345678901","isNeedCaptcha":true}.
                    // optString and optBoolean turn missing keys into an empty phone and false.
                    JSONObject json = new JSONObject(args.data);
                    AccountLogger.info("AccountSMSCodeSendPage", "onShown", json.toString());

                    String phoneNum = json.optString("phonenum");
                    boolean needCaptcha = json.optBoolean("isNeedCaptcha");
                    phoneEdit.setText(phoneNum);
                    if (needCaptcha) {
                        captchaLayout.setVisibility(View.VISIBLE);
                        // The garnisher is bound to the captcha layout for the SendSmsCode login
                        // type and loads a first captcha for this number.
                        new CaptchaGarnisher(captchaLayout, phoneNum, LoginType.SendSmsCode).refreshCaptcha(phoneNum, null);
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only logged, and the form keeps whatever was set before
                    // the failure.
                    Logger.logException(e);
                }
            }
        }
        // 强制获取焦点
        phoneEdit.setFocusable(true);
        // This runs after any prefill, so focus lands on the phone field whether or not a captcha
        // is shown.
        phoneEdit.setFocusableInTouchMode(true);
        phoneEdit.requestFocus();
    }
}
