/*
 * Register dialog page: it inflates its layout once and reuses it, wires the close, back-to-login
 * and register buttons plus Enter handling on the password and captcha fields, and posts a task
 * that focuses an empty password field. submitRegister checks the password, then the captcha when
 * that row is shown, and sends a RegisterRequest whose result goes to RegisterCallback. The
 * captcha layout starts hidden; after codes 13 or 12, RegisterCallback shows it through
 * ShowCaptchaTask, so passwordEdit and captchaLayout are package-visible.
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
import cn.brivovia.game9.biz.account.common.ViewUtils;
import cn.brivovia.game9.biz.account.login2.DeviceUtils;
import cn.brivovia.game9.biz.account.login.api.request.RegisterRequest;
import cn.brivovia.game9.biz.account.login.util.StringUtils;
import cn.brivovia.game9.biz.base.ui.SpinningDialog;
import cn.brivovia.game9.biz.home.BaseTabView;
import cn.brivovia.game9.lib.thread.ThreadPools;

public class RegisterDialogPage extends BaseTabView implements
        View.OnClickListener {
    EditText passwordEdit;

    LinearLayout captchaLayout;
    private EditText captchaEdit;
    /**
     * Returned by shouldShowTitle; only the close button sets it to false.
     */
    private boolean closable = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                             Bundle savedInstanceState) {
        // rootView persists across view creation, so inflation happens once; later calls only
        // restore the saved layout params before the base class handles the view.
        if (rootView == null) {
            rootView = inflater.inflate(
                    R.layout.account_ucid_register_dialog_page, container,
                    false);
            layoutParams = rootView.getLayoutParams();
        } else if (layoutParams != null) {
            rootView.setLayoutParams(layoutParams);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view,
                                          Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    private void initViews() {
        ((TextView) findView(R.id.account_dialog_title))
                .setText(R.string.register_uc_account);
        this.findView(R.id.account_dialog_close).setOnClickListener(this);
        this.findView(R.id.btn_back_login).setOnClickListener(this);
        this.findView(R.id.account_ucidregister_register_button)
                .setOnClickListener(this);
        passwordEdit = (EditText) this
                .findView(R.id.account_ucidregister_password_edittext);
        passwordEdit.setOnKeyListener(new RegisterPasswordKeyListener(this));

        captchaLayout = (LinearLayout) this
                .findView(R.id.account_section_captcha_linearlayout);
        captchaLayout.setVisibility(android.view.View.GONE);

        captchaEdit = (EditText) this
                .findView(R.id.account_captcha_edittext);
        captchaEdit.setOnKeyListener(new RegisterCaptchaKeyListener(this));

        ThreadPools.post(new FocusPasswordTask(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.account_dialog_close:
                // closable is cleared before goBack; UNLOGINED is broadcast only while the account
                // manager reports no login.
                closable = false;
                goBack();
                if (!app.getAccountManager().isLoggedIn()) {
                    AccountComponent.getInstance().onStateChanged(
                            AccountStatus.UNLOGINED);
                }
                break;
            // Back-to-login only leaves the page and changes neither closable nor the account
            // state.
            case R.id.btn_back_login:
                goBack();
                break;
            case R.id.account_ucidregister_register_button:
                submitRegister();
                break;
        }
    }

    /**
     * Package-private so the Enter key listeners can call it.
     */
    final void submitRegister() {
        String password = passwordEdit.getText().toString();
        String captchaResult = captchaEdit.getText().toString();
        // An empty password, or one that ViewUtils rejects, stops here with a toast asking for 6
        // to 20 characters.
        if (StringUtils.isEmpty(password) || !ViewUtils.isValidPassword(password)) {
            DeviceUtils.showToast("密码要求6~20位之间");
        } else {
            // A captcha is required only while its field is shown; before the first captcha
            // failure the field is hidden and an empty captcha is sent.
            if (captchaEdit.isShown() && captchaResult.length() == 0) {
                DeviceUtils.showToast("请输入验证码");
            } else {
                // The callback opens and closes this loading dialog around the task and needs the
                // password for the success page.
                SpinningDialog loadingDialog = ViewUtils.createLoadingDialog(getActivity(), "正在轻松注册...");
                RegisterCallback registerCallback = new RegisterCallback(this, loadingDialog, password);

                RegisterRequest request = new RegisterRequest();
                request.setPassword(password);
                request.setCaptcha(captchaResult);
                AccountTasks.signUpAccount(request, registerCallback);
            }
        }
    }

    @Override
    public boolean shouldShowTitle() {
        return closable;
    }
}
