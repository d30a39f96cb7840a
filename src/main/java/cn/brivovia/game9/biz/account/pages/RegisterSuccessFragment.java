/*
 * Full-screen page shown after registration that displays the new ucid and password and lets the
 * user sign in with them. onViewCreated wires the header and button clicks. It then reads a
 * FragmentArgs parcel under the "args" key, whose data is a JSON string with ucid and password,
 * and stores both in fields and in the two edit texts. submitLogin later reads those fields,
 * builds a UserInfo2 from them and starts AccountTasks.loginByUserInfo with a UcidLoginCallback,
 * which handles the result.
 */
package cn.brivovia.game9.biz.account.pages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.brivovia.game9.R;
import cn.brivovia.game9.biz.account.AccountComponent;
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

public class RegisterSuccessFragment extends BaseTabView implements View.OnClickListener {
    /**
     * Set only in onViewCreated from the arguments; stays null when there are no arguments or the
     * JSON cannot be parsed.
     */
    private String ucid;
    private String password;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates only while rootView is still null, so a recreated view reuses the layout from
        // before.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.account_ucid_registersucc_page, container, false);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void initViews() {
        ((TextView) findView(R.id.tvHeaderBarTitle)).setText("\u6ce8\u518c\u6210\u529f");

        findView(R.id.hideBtn).setVisibility(View.GONE);
        findView(R.id.btnHeaderBarBack).setOnClickListener(this);
        findView(R.id.account_ucidregistersucc_login_button).setOnClickListener(this);
        findView(R.id.account_ucidregistersucc_licence_textview).setOnClickListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();

        Bundle bundle = getArguments();
        // Without an "args" entry the fields stay unset and the edit texts keep their layout
        // contents.
        if (bundle != null && bundle.containsKey("args")) {
            FragmentArgs args = (FragmentArgs) bundle.getParcelable("args");
            JSONObject data;
            try {
                data = new JSONObject(args.data);
                ucid = data.getString("ucid");
                // getString throws JSONException for a missing key, so JSON without a password
                // leaves password and both edit texts unset, and the error is only logged.
                password = data.getString("password");
                ((EditText) findView(R.id.account_ucidregistersucc_account_edittext)).setText(ucid);
                ((EditText) findView(R.id.account_ucidregistersucc_password_edittext)).setText(password);
            } catch (JSONException e) {
                Logger.error(e);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnHeaderBarBack:
                goBack();
                break;

            case R.id.account_ucidregistersucc_login_button:
                // 登录点击量
                submitLogin();
                break;

            case R.id.account_ucidregistersucc_licence_textview:
                ActivityLauncher.launchBaseAccount(getActivity(), 1042);
                break;

            default:
                break;
        }
    }

    private void submitLogin() {
        // The sign-in event is tracked only when the user is not already logged in; the event
        // string puts the login source name between backquote separators.
        if (!AccountComponent.getInstance().isLogined())
            AccountComponent.getInstance().trackEvent("btn_signin`" + LoginFacade.getLoginSourceName() + "``");

        // Both values must be non-empty; otherwise the click does nothing and shows no message.
        if (ucid.length() > 0 && password.length() > 0) {
            SpinningDialog loadingDialog = ViewUtils.createLoadingDialog(getActivity(), "\u6b63\u5728\u8f7b\u677e\u767b\u5f55...");
            UcidLoginCallback ucidLoginCallback = new UcidLoginCallback(this, loadingDialog);
            // The credentials travel in UserInfo2, with ucid as the user name and the password in
            // the nickname field; the other fields get fixed values.
            UserInfo2 userInfo = new UserInfo2();
            userInfo.setUserName(ucid);
            userInfo.setAvatarType(0);
            userInfo.setNickname(password);
            userInfo.setMale(true);
            userInfo.setVip(true);
            userInfo.setAvatarUrl(null);
            userInfo.setLevel(0);
            AccountTasks.loginByUserInfo(userInfo, ucidLoginCallback);
        }
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }
}
