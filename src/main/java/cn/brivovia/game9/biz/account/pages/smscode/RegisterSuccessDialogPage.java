/*
 * Page shown after a successful registration: it inflates its layout once, reads the ucid and
 * password from the JSON string in its args bundle and shows them in two edit fields. Its login
 * button logs a tracking event and signs in with those values through AccountTasks, and
 * LoginCallback handles the loading dialog and the result. The licence text opens account dialog
 * 1042, and the close button leaves the page.
 */
package cn.brivovia.game9.biz.account.pages.smscode;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.brivovia.game9.R;
import cn.brivovia.game9.biz.account.AccountComponent;
import cn.brivovia.game9.biz.account.common.AccountStatus;
import cn.brivovia.game9.biz.account.common.AccountTasks;
import cn.brivovia.game9.biz.account.common.FragmentArgs;
import cn.brivovia.game9.biz.account.common.ViewUtils;
import cn.brivovia.game9.biz.account.login.LoginFacade;
import cn.brivovia.game9.biz.account.request.UserInfo2;
import cn.brivovia.game9.biz.base.ui.SpinningDialog;
import cn.brivovia.game9.biz.home.ActivityLauncher;
import cn.brivovia.game9.biz.home.BaseTabView;
import cn.brivovia.game9.module.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterSuccessDialogPage extends BaseTabView implements
        View.OnClickListener {

    private String ucid;
    private String password;
    /**
     * Read by shouldShowTitle; the close button and LoginCallback, after a successful login, both
     * clear it, so it is package-visible.
     */
    boolean closable = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                             Bundle savedInstanceState) {
        // Inflated only on first creation; later calls reapply the stored layout params.
        if (rootView == null) {
            rootView = inflater.inflate(
                    R.layout.account_ucid_registersucc_dialog_page, container,
                    false);
            layoutParams = rootView.getLayoutParams();
        } else if (layoutParams != null) {
            rootView.setLayoutParams(layoutParams);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void initViews() {
        ((TextView) findView(R.id.account_dialog_title))
                .setText(R.string.register_successed);
        this.findView(R.id.account_dialog_close).setOnClickListener(this);
        this.findView(R.id.account_ucidregistersucc_login_button)
                .setOnClickListener(this);
        this.findView(R.id.account_ucidregistersucc_licence_textview)
                .setOnClickListener(this);
    }

    @Override
    public void onViewCreated(View view,
                                          Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        Bundle bundle = getArguments();
        // Without an args entry the fields keep their layout content, and ucid and password stay
        // unset.
        if (bundle != null && bundle.containsKey("args")) {
            FragmentArgs data = bundle
                    .getParcelable("args");
            JSONObject registerJsonObj;
            try {
                // The JSON is the one RegisterCallback builds, with keys ucid and password;
                // optString gives an empty string for a missing key.
                registerJsonObj = new JSONObject(data.data);
                ucid = registerJsonObj.optString("ucid");
                password = registerJsonObj.optString("password");
                ((EditText) this
                        .findView(R.id.account_ucidregistersucc_account_edittext))
                        .setText(ucid);
                ((EditText) this
                        .findView(R.id.account_ucidregistersucc_password_edittext))
                        .setText(password);
            } catch (JSONException e) {
                // Unparsable JSON is logged, and nothing is filled in.
                Logger.logException(e);
            }
        }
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
            case R.id.account_ucidregistersucc_login_button:
                // The tracking event name is btn_signin, a backtick, the login source name and two
                // trailing backticks.
                AccountComponent
                        .getInstance()
                        .trackEvent("btn_signin`"
                                + LoginFacade.getLoginSourceName() + "``");
                submitLogin();
                break;
            case R.id.account_ucidregistersucc_licence_textview:
                ActivityLauncher.launchDialogAccount(getActivity(),
                        1042);
                break;
            default:
                break;
        }
    }

    private void submitLogin() {
        // Login is attempted only when both values are non-empty; otherwise the click does
        // nothing.
        if (ucid.length() > 0 && password.length() > 0) {
            SpinningDialog loadingDialog = ViewUtils
                    .createLoadingDialog(getActivity(),
                            "正在轻松登录...");
            LoginCallback loginCallback = new LoginCallback(this, loadingDialog);
            // The request user carries the ucid as user name and the password in the nickname
            // field; the other fields take fixed values: avatar type 0, male, vip, no avatar URL
            // and level 0.
            UserInfo2 user = new UserInfo2();
            user.setUserName(ucid);
            user.setAvatarType(0);
            user.setNickname(password);
            user.setMale(true);
            user.setVip(true);
            user.setAvatarUrl(null);
            user.setLevel(0);
            AccountTasks.loginByUserInfo(user,
                    loginCallback);
        }
    }

    @Override
    public boolean shouldShowTitle() {
        return closable;
    }
}
