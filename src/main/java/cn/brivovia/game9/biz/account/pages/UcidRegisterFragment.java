/*
 * Full-screen registration page that takes a password, plus a captcha once the server asks for
 * one, and submits them. initViews binds the header, the register button and a key listener on the
 * password field. It then hides the captcha section and posts FocusPasswordTask to focus the
 * password field. submitRegister validates the input, then starts AccountTasks.signUpAccount with
 * a RegisterCallback. On failure that callback may reveal captchaSection, and on success it opens
 * the next page with the new ucid and password.
 */
package cn.brivovia.game9.biz.account.pages;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.brivovia.game9.R;
import cn.brivovia.game9.biz.account.login2.DeviceUtils;
import cn.brivovia.game9.biz.account.common.AccountTasks;
import cn.brivovia.game9.biz.account.common.ViewUtils;
import cn.brivovia.game9.biz.account.login.api.request.RegisterRequest;
import cn.brivovia.game9.biz.account.login.util.StringUtils;
import cn.brivovia.game9.biz.base.ui.SpinningDialog;
import cn.brivovia.game9.biz.home.BaseTabView;
import cn.brivovia.game9.lib.thread.ThreadPools;

/**
 * UC帐号注册界面。
 */
public class UcidRegisterFragment extends BaseTabView implements View.OnClickListener {

    /**
     * Package-private so FocusPasswordTask and RegisterEnterKeyListener can reach it.
     */
    EditText passwordEdit = null;

    /**
     * Package-private so RegisterCallback can bind its CaptchaGarnisher to it; hidden in initViews
     * until a result with code 13 or 12 shows it.
     */
    LinearLayout captchaSection;// 验证码区域容器

    /**
     * Read on every submit, and its text is sent even when it is empty because the section is
     * hidden.
     */
    private EditText captchaEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates only on the first call, so a recreated view reuses the same layout.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.account_ucid_register_page, container, false);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    private void initViews() {
        ((TextView) findView(R.id.tvHeaderBarTitle)).setText("\u6ce8\u518cUC\u53f7");
        findView(R.id.hideBtn).setVisibility(View.GONE);

        findView(R.id.btnHeaderBarBack).setOnClickListener(this);
        findView(R.id.account_ucidregister_register_button).setOnClickListener(this);
        passwordEdit = (EditText) findView(R.id.account_ucidregister_password_edittext);
        passwordEdit.setOnKeyListener(new RegisterEnterKeyListener(this));

        captchaSection = (LinearLayout) findView(R.id.account_section_captcha_linearlayout);
        captchaSection.setVisibility(View.GONE);

        captchaEdit = (EditText) findView(R.id.account_captcha_edittext);

        // Posted only after passwordEdit is assigned, since the task reads that field.
        ThreadPools.post(new FocusPasswordTask(this));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnHeaderBarBack:
                goBack();
                break;

            case R.id.account_ucidregister_register_button:

                submitRegister();
                break;

            default:
                break;
        }
    }

    final void submitRegister() {
        String password = passwordEdit.getText().toString();
        String captcha = captchaEdit.getText().toString();

        // The password is checked first: an empty value, or one that ViewUtils.isValidPassword
        // rejects, shows the same toast and stops the submit.
        if (StringUtils.isEmpty(password) || !ViewUtils.isValidPassword(password)) {
            DeviceUtils.showToast("\u5bc6\u7801\u8981\u6c426~20\u4f4d\u4e4b\u95f4");
        } else if (captchaEdit.isShown() && captcha.length() == 0) {
            DeviceUtils.showToast("\u8bf7\u8f93\u5165\u9a8c\u8bc1\u7801");
        } else {
            SpinningDialog loadingDialog = ViewUtils.createLoadingDialog(getActivity(), "\u6b63\u5728\u8f7b\u677e\u6ce8\u518c...");
            // The password goes to the callback so the success page can display it, and the
            // captcha string is sent as well, empty when no captcha was needed.
            RegisterCallback callback = new RegisterCallback(this, loadingDialog, password);
            RegisterRequest request = new RegisterRequest();
            request.setPassword(password);
            request.setCaptcha(captcha);
            AccountTasks.signUpAccount(request, callback);
        }
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

}
