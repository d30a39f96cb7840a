/*
 * A dialog page where the user enters a phone number, plus a captcha when asked, to request an SMS
 * code. onCreateView inflates the layout once and reuses it. onViewCreated wires the views through
 * initViews, then reads optional FragmentArgs to prefill the phone and possibly show the captcha.
 * The submit button, or Enter in the phone or captcha field, calls submitSmsCode. That method
 * checks the input and starts AccountTasks.loginByPassword with an SmsSendCallback, which reads
 * phoneEdit and captchaLayout back from this page.
 */
package cn.brivovia.game9.biz.account.pages.smscode;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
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
import cn.brivovia.game9.biz.account.login.log.AccountLogger;
import cn.brivovia.game9.biz.account.login.util.StringUtils;
import cn.brivovia.game9.biz.account.login2.DeviceUtils;
import cn.brivovia.game9.biz.account.login2.LoginRequest;
import cn.brivovia.game9.biz.account.login2.LoginType;
import cn.brivovia.game9.biz.account.pages.garnisher.CaptchaGarnisher;
import cn.brivovia.game9.biz.account.pages.garnisher.LoginButtonGarnisher;
import cn.brivovia.game9.biz.base.ui.SpinningDialog;
import cn.brivovia.game9.biz.home.ActivityLauncher;
import cn.brivovia.game9.biz.home.BaseTabView;
import cn.brivovia.game9.lib.thread.ThreadPools;
import cn.brivovia.game9.module.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsCodeSendPage extends BaseTabView implements View.OnClickListener {
    /**
     * Package-visible so the key listeners and the send callback's runnables can reach the phone
     * field.
     */
    EditText phoneEdit;
    private EditText captchaEdit;
    
    /**
     * Hidden in initViews and shown when the arguments or a server reply ask for a captcha.
     * submitSmsCode uses its visibility to decide whether a captcha is required.
     */
    LinearLayout captchaLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = null;
        // The root view is inflated only the first time. Later calls put the saved layout params
        // back on the reused view before the base class builds the result.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.account_smscode_send_dialog_page, container, false);
            layoutParams = rootView.getLayoutParams();
        } else {
            if (layoutParams != null) {
                rootView.setLayoutParams(layoutParams);
            }
        }
        v = super.onCreateView(inflater, container, savedInstanceState);
        return v;
    }

    private void initViews() {
        // The title, info text and close listener are set only while a login is in progress and
        // has a current request. Otherwise the layout keeps its defaults and the close button gets
        // no listener.
        if (LoginFacade.isLoginStarted()) {
            LoginRequest currentLogin = LoginFacade.getCurrentLogin();
            if (currentLogin != null) {
                ((TextView) findView(R.id.account_dialog_title)).setText(currentLogin.getActionName());
                ((TextView) findView(R.id.account_login_info)).setText(currentLogin.getToken());
                findView(cn.brivovia.game9.R.id.account_dialog_close).setOnClickListener(this);
            }
        }

        findView(R.id.btn_signup).setOnClickListener(this);

        findView(R.id.account_smscode_submit_button).setOnClickListener(this);
        initSmartIconLogin();

        // The captcha row starts hidden, so the first submit needs no captcha unless onViewCreated
        // reveals the row.
        captchaLayout = (LinearLayout) findView(R.id.account_section_captcha_linearlayout);
        captchaLayout.setVisibility(View.GONE);
        phoneEdit = (EditText) findView(R.id.account_smscodesend_phonenum_edittext);
        captchaEdit = (EditText) findView(R.id.account_captcha_edittext);
        phoneEdit.setOnKeyListener(new PhoneKeyListener(this));
        captchaEdit.setOnKeyListener(new CaptchaKeyListener(this));
        // The keyboard check is posted rather than run inline, and it only acts while the phone
        // field is empty.
        ThreadPools.post(new ShowPhoneKeyboardRunnable(this));
    }

    private void initSmartIconLogin() {
        TextView smartIconLoginTextView = (TextView) findView(R.id.account_smarticonlogin_textview);
        new LoginButtonGarnisher(smartIconLoginTextView).showUcLogin(true);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.account_dialog_close:
                goBack();
                // Closing the page without a logged-in account reports UNLOGINED.
                if (!app.getAccountManager().isLoggedIn()) {
                    AccountComponent.getInstance().onStateChanged(AccountStatus.UNLOGINED);
                }
                break;
            case R.id.btn_signup:
                ActivityLauncher.launchDialogAccount(getActivity(), 1047);
                // The tracked event joins the login source name between backtick separators.
                AccountComponent.getInstance().trackEvent("btn_signup`" + LoginFacade.getLoginSourceName() + "``");
				break;
            case R.id.account_smscode_submit_button:
                submitSmsCode();
                break;
        }
    }

    final void submitSmsCode() {
		String phone = this.phoneEdit.getText().toString();
        // A missing captcha view counts as an empty captcha.
        String captcha = this.captchaEdit == null ? "" : this.captchaEdit.getText().toString();
        // If the captcha row is on screen and the field is empty, a toast is shown and nothing is
        // sent. If the row is hidden, an empty captcha is passed through, so a valid phone alone
        // is enough.
        if (this.captchaLayout.isShown() && StringUtils.isEmpty(captcha)) {
            DeviceUtils.showToast("请输入验证码！");
        } else if (AccountUtils.isValidPhone(phone)) {
            SpinningDialog dialog = ViewUtils.createLoadingDialog(getActivity(), "正在发送短信验证码");
            // The callback keeps this page and the phone, so a reply can open dialog 1043 with
            // that number or switch this page into captcha mode.
            AccountTasks.loginByPassword(phone, captcha, new SmsSendCallback(this, dialog, phone));
        } else {
            DeviceUtils.showToast("请输入正确的手机号码");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run before the arguments are read, because it assigns phoneEdit and
        // captchaLayout.
        initViews();

        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("args")) {
            FragmentArgs fragmentArgs = bundle.getParcelable("args");
            // arg1 0: data is the phone number, arg1 1: data is JSON with phone number and captcha flag
            if (fragmentArgs != null && fragmentArgs.arg1 == 0) {
                this.phoneEdit.setText(fragmentArgs.data);
            }
            if (fragmentArgs != null && fragmentArgs.arg1 == 1) {
                try {
                    // Malformed data throws JSONException, which is logged below, and the phone is
                    // then not prefilled. With org.json, a missing phonenum yields an empty string
                    // and a missing isNeedCaptcha yields false.
                    JSONObject result = new JSONObject(fragmentArgs.data);
                    AccountLogger.info("AccountSMSCodeSendPage", "onShown", result.toString());
                    String phone = result.optString("phonenum");
                    boolean isNeedCaptcha = result.optBoolean("isNeedCaptcha");

                    this.phoneEdit.setText(phone);
                    // The captcha is refreshed for the prefilled phone right away, so the first
                    // submit already carries a captcha.
                    if (isNeedCaptcha) {
                        this.captchaLayout.setVisibility(View.VISIBLE);
                        new CaptchaGarnisher(this.captchaLayout, phone, LoginType.SendSmsCode).refreshCaptcha(phone, null);
                    }
                } catch (JSONException e) {
                    Logger.logException(e);
                }
            }
        }
        // Focus goes to the phone field whether or not arguments were given.
        this.phoneEdit.setFocusable(true);
        this.phoneEdit.setFocusableInTouchMode(true);
        this.phoneEdit.requestFocus();
    }

    @Override
    public boolean shouldShowTitle() {
        return false;
    }
}
