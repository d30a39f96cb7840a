/*
 * Shows the top settings page. Its entry buttons open the account, common, download, package,
 * feedback and about pages, and it also offers a manual version check, an auto-check toggle and a
 * test entry shown only when Logger.isDebug is true. On the first onCreateView it fills the
 * version label from PackageManager and sends an about-info request with itself as listener;
 * onRequestFinished saves the returned list to prefs. For a signed-out user, login goes through
 * AccountComponent.pullLogin with an AccountLoginCallback. The test dialog is built lazily and
 * reset each time it is shown.
 */
package cn.brivovia.game9.biz.settings;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.brivovia.game9.R;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.account.AccountComponent;
import cn.brivovia.game9.biz.account.login2.LoginRequest;
import cn.brivovia.game9.biz.base.ui.ClientUpgradeChecker;
import cn.brivovia.game9.biz.fragment.DialogManager;
import cn.brivovia.game9.biz.home.ActivityLauncher;
import cn.brivovia.game9.biz.home.BaseFragment;
import cn.brivovia.game9.biz.stat.StatInfo;
import cn.brivovia.game9.biz.stat.StatManager;
import cn.brivovia.game9.lib.datadroid.requestmanager.Request;
import cn.brivovia.game9.lib.datadroid.requestmanager.RequestListener;
import cn.brivovia.game9.lib.util.IoUtils;
import cn.brivovia.game9.module.message.Message2;
import cn.brivovia.game9.module.message.MessageListener;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.net.request.RequestFactory;
import cn.brivovia.game9.system.service.UpgradeService;

public class MainSettingsFragment extends BaseFragment implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        RequestListener, MessageListener {
    private ScrollView scrollView;
    private TextView versionText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // All setup, including the about-info request, runs only while rootView is null, so later
        // calls neither re-send the request nor re-read prefs.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.settings_main, null);

            findView(R.id.btnHeaderBarBack).setOnClickListener(this);
            TextView title = (TextView) findView(R.id.tvHeaderBarTitle);
            title.setText(getActivity().getString(R.string.settings));
            title.setOnClickListener(this);


            scrollView = (ScrollView) findView(R.id.settingScrollViewID);

            ((ToggleButton) findView(R.id.cbAutoCheckNewVersion))
                    .setOnCheckedChangeListener(this);
            findView(R.id.btnAccountInfo).setOnClickListener(this);
            findView(R.id.btnCommonSettings).setOnClickListener(this);
            findView(R.id.btnDownloadSettings).setOnClickListener(this);
            findView(R.id.btnPacketManagerSettings).setOnClickListener(this);
            findView(R.id.btnCheckNewVersion).setOnClickListener(this);
            findView(R.id.btnFeedback).setOnClickListener(this);
            findView(R.id.btnAbout).setOnClickListener(this);

            // The auto-check toggle defaults to on when its key has never been written.
            SharedPreferences prefs = app.getPrefs();
            ((ToggleButton) findView(R.id.cbAutoCheckNewVersion))
                    .setChecked(prefs.getBoolean(
                            "auto_check_new_version", true));
            View testLV = findView(R.id.test_lv);
            // The test row is hidden outside debug mode and gets no listener there; onClick checks
            // Logger.isDebug again before opening the dialog.
            if (Logger.isDebug()) {
                testLV.setVisibility(View.VISIBLE);
                testLV.setOnClickListener(this);
            } else {
                testLV.setVisibility(View.GONE);
            }

            versionText = (TextView) findView(R.id.tvVersionCode);
            try {
                // Builds a label of V followed by the versionName; if the lookup throws, the error
                // is logged and the label keeps its layout text.
                String ver = "V"
                        + app.getPackageManager().getPackageInfo(
                        app.getPackageName(), 0).versionName;
                versionText.setText(ver);
            } catch (Exception e) {
                Logger.logError(e);
            }
            // 请求关于页信息
            BrivoViaClientApplication
                    .getInstance()
                    .getRequestSender()
                    .execute(RequestFactory.createAboutInfoRequest(), this);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnHeaderBarBack:
                this.goBack();
                break;
            case R.id.tvHeaderBarTitle: {
                scrollToTop();
                break;
            }

            //tab账号信息Button
            case R.id.btnAccountInfo:
                // Signed in: opens the account page and logs a stat whose number is 1 or 0, taken
                // from a second isLoggedIn call. Signed out: logs a stat, then builds a
                // LoginRequest with an action name, an empty token, a fixed password value and a
                // StatInfo, and hands it to pullLogin.
                if (app.getAccountManager().isLoggedIn()) {
                    ActivityLauncher.launchBaseAccount(getContext(), 1033);
                    StatManager.getInstance().addStat(String.format("btn_zone`gd_sz_zhzl`%d`", Integer.valueOf(BrivoViaClientApplication.getInstance().getAccountManager().isLoggedIn() ? 1 : 0)));
                } else {
                    StatManager.getInstance().addStat("btn_signinpage`gd_sz_zhzl``");
                    LoginRequest lr = new LoginRequest(0x01);
                    lr.setActionName(app.getString(R.string.login_by_uc_account));
                    lr.setToken("");
                    lr.setPassword("slidepage");
                    StatInfo si = new StatInfo();
                    si.extra1 = "gd_sz_zhzl";
                    lr.setStatInfo(si);
                    AccountComponent.getInstance().pullLogin(
                            new AccountLoginCallback(this, lr)
                    );
                }
                break;

            case R.id.btnCommonSettings:
                // Sub-pages open through ActivityLauncher by page id; the common and download
                // pages use DialogManager constants, the others use plain numbers.
                ActivityLauncher.launchSubActivity(getContext(), DialogManager.PAGE_COMMON_SETTINGS);
                break;
            //tab下载安装Button
            case R.id.btnDownloadSettings:
                ActivityLauncher.launchSubActivity(getContext(), DialogManager.PAGE_DOWNLOAD_SETTINGS);
                break;
            //tab完整包管理Button
            case R.id.btnPacketManagerSettings:
                ActivityLauncher.launchSubActivity(getContext(), 1025);
                break;
            //tab检查新版本Button
            case R.id.btnCheckNewVersion:
                // While UpgradeService is running only a toast is shown, so no second check
                // starts; otherwise checkNewVersion(true) runs. The stat is logged in both cases.
                if (IoUtils.isServiceRunning(app, UpgradeService.class
                        .getCanonicalName())) {
                    app.showAnimationsToast("已启动后台下载,请稍候...", null, 0, 0);
                } else {
                    new ClientUpgradeChecker(getContext()).checkNewVersion(true);
                }
                StatManager.getInstance().addStat("btn_checkselfupgrade`gd_sz``");
                break;
            //tab意见反馈Button
            case R.id.btnFeedback:
                ActivityLauncher.launchSubActivity(getContext(), 1011);
                StatManager.getInstance().addStat("btn_suggestion`gd_sz``");
                break;
            //tab关于Button
            case R.id.btnAbout:
                ActivityLauncher.launchSubActivity(getContext(), 1012);
                StatManager.getInstance().addStat("btn_about`gd_sz``");
                break;
            case R.id.test_lv:
                if (Logger.isDebug()) {
                    showTestDialog();
                }
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Ignores programmatic changes such as the initial setChecked in onCreateView, so only
        // user taps commit auto_check_new_version and log a stat.
        if (buttonView.isPressed()) {
            switch (buttonView.getId()) {
                case R.id.cbAutoCheckNewVersion:
                    SharedPreferences prefs = app.getPrefs();
                    prefs.edit()
                            .putBoolean("auto_check_new_version",
                                    isChecked).commit();

                    if (isChecked) {
                        StatManager.getInstance().addStat("btn_turnon`gd_sz_zdjc``");
                    } else {
                        StatManager.getInstance().addStat("btn_turnoff`gd_sz_zdjc``");
                    }
                    break;
            }
        }
    }

    @Override
    public void onMessage(Message2 msg) {

    }

    @Override
    public void scrollToTop() {
        super.scrollToTop();
        scrollView.scrollTo(0, 0);
    }

    private void showTestDialog() {
        // The dialog, its input view, the TestInputWatcher and the TestDialogClickListener are
        // created once and reused on later calls.
        if (testDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(R.string.test_setting);
            testInputContainer = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.test_input_dialog, null);
            testInput = (EditText) testInputContainer.findViewById(R.id.test_input);
            testInput.addTextChangedListener(new TestInputWatcher(this));
            builder.setView(testInputContainer);
            builder.setPositiveButton(android.R.string.ok, new TestDialogClickListener(this));
            testDialog = builder.create();
        }
        // show must come before getButton, because an AlertDialog creates its buttons only when it
        // is shown; before that, getButton returns null.
        testDialog.show();
        positiveButton = ((AlertDialog) testDialog).getButton(AlertDialog.BUTTON_POSITIVE);
        // Each showing starts with OK disabled and the input cleared; clearing the text also fires
        // the TestInputWatcher attached above.
        positiveButton.setEnabled(false);
        testInput.setText("");
    }

    @Override
    public void onRequestFinished(Request req, Bundle resp) {
        // Only request type 11002 is handled; a missing or empty list is not saved, so the
        // previously stored prefs_key_about_data_list is kept.
        switch (req.getRequestType()) {
            case 11002:
                String dataList = resp.getString("list");
                if (!TextUtils.isEmpty(dataList)) {
                    app.getPrefs().edit().putString("prefs_key_about_data_list", dataList).commit();
                }
                break;
        }
    }

    @Override
    public void onRequestError(Request req, Bundle resp, int status, int errorType) {
        // Errors of every request type are ignored, so a failed about-info request leaves the
        // stored list as it was.
        switch (req.getRequestType()) {
            default:
                break;
        }
    }

    /**
     * Test dialog state, created in showTestDialog; positiveButton is package-private and is
     * reassigned each time the dialog is shown.
     */
    private ViewGroup testInputContainer;
    private EditText testInput;
    private AlertDialog testDialog;
    Button positiveButton;

}
