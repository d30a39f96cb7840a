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
import cn.brivovia.game9.biz.account.common.FragmentArgs;
import cn.brivovia.game9.biz.account.common.TaskListener;
import cn.brivovia.game9.biz.account.common.ViewUtils;
import cn.brivovia.game9.biz.account.login.LoginFacade;
import cn.brivovia.game9.biz.account.login.pref.SdkPreference;
import cn.brivovia.game9.biz.account.login.response.ApiResult;
import cn.brivovia.game9.biz.account.login.util.StringUtils;
import cn.brivovia.game9.biz.account.login2.DeviceUtils;
import cn.brivovia.game9.biz.account.login2.LoginRequest;
import cn.brivovia.game9.biz.account.login2.LoginType;
import cn.brivovia.game9.biz.account.login2.ToastType;
import cn.brivovia.game9.biz.account.pages.garnisher.CaptchaGarnisher;
import cn.brivovia.game9.biz.account.pages.garnisher.LoginButtonGarnisher;
import cn.brivovia.game9.biz.account.request.UserInfo2;
import cn.brivovia.game9.biz.base.ui.SpinningDialog;
import cn.brivovia.game9.biz.home.ActivityLauncher;
import cn.brivovia.game9.biz.home.BaseTabView;
import cn.brivovia.game9.lib.thread.ThreadPools;

/**
 * Dialog version of the ucid login page (1046): account and password, and a captcha step that
 * takes the place of the account fields when the server asks for one.
 */
public class LoginDialogPage extends BaseTabView implements View.OnClickListener {
    EditText accountEdit;
    EditText passwordEdit;
    EditText captchaEdit;
    LinearLayout captchaLayout;
    /** Set once the server asked for a captcha for this login. */
    boolean captchaPending = false;
    /** Returned by shouldShowTitle; the close button and a successful login set it to false. */
    boolean dismissable = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.account_ucid_login_dialog_page, container, false);
            layoutParams = rootView.getLayoutParams();
        } else if (layoutParams != null) {
            rootView.setLayoutParams(layoutParams);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LoginRequest request = LoginFacade.isLoginStarted() ? LoginFacade.getCurrentLogin() : null;
        if (request != null) {
            ((TextView) findView(R.id.account_dialog_title)).setText(request.getActionName());
            ((TextView) findView(R.id.account_login_info)).setText(request.getToken());
        }
        findView(R.id.account_dialog_close).setOnClickListener(this);
        findView(R.id.btn_signup).setOnClickListener(this);
        findView(R.id.account_ucidlogin_forgetpassword_textview).setOnClickListener(this);
        findView(R.id.account_ucidlogin_login_button).setOnClickListener(this);
        findView(R.id.account_ucidlogin_login_button).setOnKeyListener(new LoginButtonKeyListener(this));

        accountEdit = (EditText) findView(R.id.account_ucidlogin_account_edittext);
        accountEdit.setText(SdkPreference.getLastLoginUCAccount());
        accountEdit.setOnKeyListener(new LoginEnterKeyListener(this));
        passwordEdit = (EditText) findView(R.id.account_ucidlogin_passowrd_edittext);
        passwordEdit.setOnKeyListener(new PasswordClearKeyListener(this));
        passwordEdit.setOnEditorActionListener(new LoginOnDoneListener(this));
        captchaLayout = (LinearLayout) findView(R.id.account_section_captcha_linearlayout);
        captchaLayout.setVisibility(View.GONE);
        captchaEdit = (EditText) findView(R.id.account_captcha_edittext);
        captchaEdit.setOnKeyListener(new SubmitKeyListener(this));

        new LoginButtonGarnisher((TextView) findView(R.id.account_smarticonlogin_textview)).showPhoneLogin(true);
        ThreadPools.post(new FocusEmptyFieldTask(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.account_dialog_close:
                dismissable = false;
                goBack();
                if (!app.getAccountManager().isLoggedIn()) {
                    AccountComponent.getInstance().onStateChanged(AccountStatus.UNLOGINED);
                }
                break;
            case R.id.btn_signup:
                ActivityLauncher.launchDialogAccount(getActivity(), 1047);
                AccountComponent.getInstance().trackEvent("btn_signup`" + LoginFacade.getLoginSourceName() + "``");
                break;
            case R.id.account_ucidlogin_forgetpassword_textview:
                ViewUtils.hideKeyboard(getActivity().getCurrentFocus());
                FragmentArgs args = new FragmentArgs();
                args.data = "https://id.account.example/security/forgotpassword/index?appId=YOUR_APP_ID";
                ActivityLauncher.launchBaseAccountWithArgs(getActivity(), 1041, args);
                break;
            case R.id.account_ucidlogin_login_button:
                attemptLogin();
                break;
            default:
                break;
        }
    }

    /**
     * Checks account, password and (while shown) captcha, the first failure showing a toast, then
     * logs in with the typed password.
     */
    final void attemptLogin() {
        String account = accountEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString();
        String captcha = captchaEdit.getText().toString();
        if (StringUtils.isEmpty(account)) {
            DeviceUtils.showToast("请输入用户名");
        } else if (account.contains(" ")) {
            DeviceUtils.showToast("用户名不能包含空格");
        } else if (StringUtils.isEmpty(password) || !ViewUtils.isValidPassword(password)) {
            DeviceUtils.showToast("密码要求6~20位之间");
        } else if (captchaLayout.isShown() && StringUtils.isBlank(captcha)) {
            DeviceUtils.showToast("请输入验证码！");
        } else {
            if (!captchaLayout.isShown() && !AccountComponent.getInstance().isLogined()) {
                AccountComponent.getInstance().trackEvent("btn_signin`" + LoginFacade.getLoginSourceName() + "``");
            }
            UserInfo2 user = new UserInfo2();
            user.setUserName(account);
            user.setAvatarType(0);
            user.setNickname(password);
            user.setMale(true);
            user.setVip(true);
            user.setAvatarUrl(captcha);
            user.setLevel(0);
            AccountTasks.loginByUserInfo(user, createLoginCallback());
        }
    }

    private TaskListener<ApiResult, UserInfo2> createLoginCallback() {
        final SpinningDialog dialog = ViewUtils.createLoadingDialog(getActivity(), "正在轻松登录...");
        return new TaskListener<ApiResult, UserInfo2>() {
            @Override
            public void onStart() {
                ViewUtils.openDialog(dialog);
            }

            @Override
            public void onEnd() {
                ViewUtils.closeDialog(dialog);
            }

            @Override
            public void onResult(ApiResult result, UserInfo2 user) {
                onLoginResult(result, user);
            }
        };
    }

    final void onLoginResult(ApiResult result, final UserInfo2 user) {
        if (result.isSuccess()) {
            DeviceUtils.showToastWithType("登录成功", ToastType.SUCCESS);
            LoginFacade.setAutoLoginEnabled(false);
            captchaPending = false;
            dismissable = false;
            goBack();
            AccountComponent.getInstance().onStateChanged(AccountStatus.LOGINED);
            return;
        }
        if (result.getCode() == 13 || result.getCode() == 12) {
            captchaPending = true;
            applyVisibility(true);
            final CaptchaGarnisher captcha = new CaptchaGarnisher(captchaLayout, user.getUserName(), LoginType.Login);
            ThreadPools.post(new Runnable() {
                @Override
                public void run() {
                    captcha.refreshCaptcha(user.getUserName(), null);
                }
            });
            DeviceUtils.showToast(result.getCode() == 13 ? "请输入验证码!" : "验证码输入错误!");
        } else if (result.getCode() == 101) {
            ThreadPools.post(new Runnable() {
                @Override
                public void run() {
                    passwordEdit.setText("");
                }
            });
            DeviceUtils.showToast("密码错误，请重新输入");
        } else {
            DeviceUtils.showToast(result.getMessage() != null ? result.getMessage() : "登录调用失败!");
        }
        AccountComponent.getInstance().onStateChanged(AccountStatus.UNLOGINED);
    }

    /** True shows the captcha step in place of the account fields, false goes back to them. */
    final void applyVisibility(boolean submitMode) {
        ThreadPools.post(new ToggleLoginViewsTask(this, submitMode));
    }

    final void setCaptchaInput(String text) {
        captchaEdit.setText(text);
    }

    final boolean isCaptchaMode() {
        return captchaLayout.isShown();
    }

    @Override
    public boolean shouldShowTitle() {
        return dismissable;
    }
}
