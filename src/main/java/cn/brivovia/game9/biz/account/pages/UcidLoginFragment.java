/*
 * Drives an account-and-password login page. It fills the fields from the session key or the
 * newest stored account, validates the input and starts a login task whose outcome goes to
 * LoginCallback. A stored password is never written into the field. While passwordModeActive is
 * true, the field holds a fixed mask and savedPassword holds the real value. A single-character
 * edit, the Delete key or a password context-menu action leaves that mode, so typed text is used
 * instead. A drop-down history, built in toggleHistory from the account store, hands two
 * index-aligned lists to AccountListCallback, which can call back into removeHistoryItem.
 */
package cn.brivovia.game9.biz.account.pages;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.brivovia.game9.R;
import cn.brivovia.game9.biz.account.AccountComponent;
import cn.brivovia.game9.biz.account.common.AccountStatus;
import cn.brivovia.game9.biz.account.common.AccountTasks;
import cn.brivovia.game9.biz.account.common.FragmentArgs;
import cn.brivovia.game9.biz.account.common.LifecycleListener;
import cn.brivovia.game9.biz.account.common.TaskListener;
import cn.brivovia.game9.biz.account.common.ViewUtils;
import cn.brivovia.game9.biz.account.login.LoginFacade;
import cn.brivovia.game9.biz.account.database.StoreProvider;
import cn.brivovia.game9.biz.account.db.history.UcidHistoryDao;
import cn.brivovia.game9.biz.account.login.item.UcidRecord;
import cn.brivovia.game9.biz.account.login2.DeviceUtils;
import cn.brivovia.game9.biz.account.login2.LoginRequest;
import cn.brivovia.game9.biz.account.login.util.StringUtils;
import cn.brivovia.game9.biz.account.request.AccountState;
import cn.brivovia.game9.biz.account.request.UserInfo2;
import cn.brivovia.game9.biz.account.pages.loginhistory.LoginHistoryAdapter;
import cn.brivovia.game9.biz.account.pages.garnisher.SmartIconLoginGarnisher;
import cn.brivovia.game9.biz.account.pages.view.ContextMenuDetectEditText;
import cn.brivovia.game9.biz.base.ui.MessageBox;
import cn.brivovia.game9.biz.base.ui.SpinningDialog;
import cn.brivovia.game9.biz.home.ActivityLauncher;
import cn.brivovia.game9.biz.home.BaseTabView;
import cn.brivovia.game9.lib.thread.ThreadPools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("UseSparseArrays")
public class UcidLoginFragment extends BaseTabView implements View.OnClickListener {

    /**
     * True while the history ListView is visible. toggleHistory flips it, and collapseHistory only
     * ever sets it back to false.
     */
    boolean historyExpanded = false;
    /**
     * Starts as AccountState.lastToken and is overwritten with the account text each time the
     * history opens. A history row whose account equals it is flagged as selected.
     */
    private String defaultAccount = "";
    ListView historyListView = null;
    private LoginHistoryAdapter historyAdapter = null;
    /** 是否是使用本地保存密码值的模式 */
    boolean passwordModeActive = true;
    ContextMenuDetectEditText accountEdit;
    ContextMenuDetectEditText passwordEdit;
    LinearLayout captchaLayout;
    private EditText captchaEdit;
    private String accountInput = "";
    /**
     * Holds the real stored password in saved-password mode. It is never placed in the EditText.
     */
    private String savedPassword = "";
    /**
     * Holds the latest literal password text. The watcher refreshes it outside saved mode, and
     * getPasswordInput refreshes it on every call.
     */
    String rawPassword = "";
    TextWatcher passwordWatcher;
    private TextWatcher accountWatcher;
    MessageBox uiHelper;
    /**
     * Gives LoginHistoryAdapter its two view types.
     */
    private static final int[] historyItemTypes = new int[] {
        0, 1
    };

    // 是否存在当前登录请求
    private boolean hasExistingAccount = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout is kept and reused, so initViews can run again on the same widget
        // instances.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.account_ucid_login_page, container, false);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    private void initViews() {
        // A pending login request sets the header title and hasExistingAccount, which is what
        // shouldShowTitle returns.
        LoginRequest request = LoginFacade.getCurrentLogin();
        if (request != null) {
            ((TextView) findView(R.id.tvHeaderBarTitle)).setText(request.getActionName());
            hasExistingAccount = true;
        } else {
            ((TextView) findView(R.id.tvHeaderBarTitle)).setText("Nova号登录");
        }

        findView(R.id.account_ucidlogin_msg_textview).setVisibility(View.GONE);
        findView(R.id.hideBtn).setVisibility(View.VISIBLE);
        defaultAccount = AccountState.lastToken;

        historyListView = (ListView) findView(R.id.account_ucidlogin_history_listview);
        accountEdit = (ContextMenuDetectEditText) findView(R.id.account_ucidlogin_account_edittext);
        passwordEdit = (ContextMenuDetectEditText) findView(R.id.account_ucidlogin_passowrd_edittext);

        captchaLayout = (LinearLayout) findView(R.id.account_section_captcha_linearlayout);
        captchaLayout.setVisibility(View.GONE);
        captchaEdit = (EditText) findView(R.id.account_captcha_edittext);

        bindClickListeners();

        initSmartIcon();

        // The old watchers are detached before new ones are built. Because the widgets can be
        // reused, skipping this would leave two watchers per field, and each would clear or
        // rewrite the text independently.
        passwordEdit.removeTextChangedListener(passwordWatcher);
        accountEdit.removeTextChangedListener(accountWatcher);
        passwordWatcher = createPasswordWatcher();
        accountWatcher = createAccountWatcher();
        setupAccountFields(accountWatcher, passwordWatcher);
        bindContextMenuCallbacks();
    }

    @Override
    public void onResume() {
        super.onResume();
        scheduleAutoFocus();
    }

    /**
     * Waits 500 ms, then focuses the account field if it is empty, otherwise the password field if
     * that is empty. When both are filled, nothing is focused.
     */
    final void scheduleAutoFocus() {
        // 初始化设置焦点
        ThreadPools.postDelayed(500, new Runnable() {
            public void run() {
                if (TextUtils.isEmpty(accountEdit.getText())) {
                    ViewUtils.focusAndShowKeyboard(accountEdit);
                } else if (TextUtils.isEmpty(passwordEdit.getText())) {
                    ViewUtils.focusAndShowKeyboard(passwordEdit);
                }
            }
        });
    }

    private void bindContextMenuCallbacks() {
        // Any context-menu action on the account field empties the password, so an edited account
        // never keeps the previous account's password text.
        accountEdit.setContextMenuSelectedCallback(new LifecycleListener() {

            @Override
            public void onFinish() {
                passwordEdit.setText("");
            }

            @Override
            public void onBegin() {
                passwordEdit.setText("");
            }

            @Override
            public void onCancel() {

            }
        });
        // A context-menu action on the password field, such as a paste, drops saved-password mode
        // so the resulting text is read literally.
        passwordEdit.setContextMenuSelectedCallback(new LifecycleListener() {

            @Override
            public void onFinish() {
                setPasswordMode(false);
            }

            @Override
            public void onBegin() {
                setPasswordMode(false);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void bindClickListeners() {
        findView(R.id.btnHeaderBarBack).setOnClickListener(this);
        findView(R.id.hideBtn).setOnClickListener(this);
        findView(R.id.account_ucidlogin_login_history_imageView).setOnClickListener(this);
        findView(R.id.account_ucidlogin_forgetpassword_textview).setOnClickListener(this);
        findView(R.id.account_ucidlogin_login_button).setOnClickListener(this);
        findView(R.id.account_ucidlogin_linearlayout).setOnClickListener(this);
    }

    private void setupAccountFields(TextWatcher accountWathcer, TextWatcher passwordWatcher) {
        // The source is picked by priority: a non-empty session key first (never with a stored
        // password), then the newest history record, and otherwise blank fields.
        ArrayList<UcidRecord> historyAccounts = getHistoryAccounts();
        // account input
        if (StringUtils.isNotEmpty(AccountState.sessionKey)) {
            setAccount(AccountState.sessionKey);
            setPasswordMode(false);
            setPassword("");
        } else if (historyAccounts != null && historyAccounts.size() > 0) {
            UcidRecord UcidSavedInfo = historyAccounts.get(0);
            if (UcidSavedInfo != null) {
                // Saved mode is entered only when the record carries a non-empty password.
                // setPasswordMode must come before setPassword, because setPassword stores the
                // value according to the current mode.
                if (TextUtils.isEmpty(UcidSavedInfo.getPassword())) {
                    setPasswordMode(false);
                } else {
                    setPasswordMode(true);
                }
                setAccount(UcidSavedInfo.getAccount());
                setPassword(UcidSavedInfo.getPassword());
            }
        } else {
            setPasswordMode(false);
            setAccount("");
            setPassword("");
        }

        ImageView historyTriggerButton = (ImageView) findView(R.id.account_ucidlogin_login_history_imageView);
        // 历史记录控制图标
        if (historyAccounts == null || historyAccounts.size() <= 1) {
            historyTriggerButton.setVisibility(View.GONE);
        } else {
            if (historyAccounts.size() == 2) {
                // 图片高度为图片的2/3
                ViewGroup.LayoutParams layoutParams = historyTriggerButton.getLayoutParams();
                // Integer arithmetic shrinks the height; for example, 60 px becomes 60*2/3 = 40
                // px, and 50 px becomes 33 px.
                layoutParams.height = layoutParams.height * 2 / 3;
                historyTriggerButton.setLayoutParams(layoutParams);
            }
            historyTriggerButton.setVisibility(View.VISIBLE);
        }

        accountEdit.addTextChangedListener(accountWathcer);
        passwordEdit.addTextChangedListener(passwordWatcher);
        passwordEdit.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View s, int keyCode, KeyEvent event) {
                // Only the first key-down is handled, so a held key never repeats the action.
                // Every branch returns false, so default handling still runs.
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        // on back
                    } else if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                        // In saved mode, one Delete press discards the whole stored password at
                        // once. setPassword("") then lands in rawPassword because the mode is
                        // already off.
                        if (passwordModeActive) {
                            // 取消密码模式
                            setPasswordMode(false);
                            setPassword("");
                        }
                    } else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        submitLogin();
                    }
                    return false;
                }
                return false;
            }
        });
        captchaEdit.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View s, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        submitLogin();
                    }
                }
                return false;
            }
        });
    }

    private TextWatcher createAccountWatcher() {
        return new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // A change of at most one character (typing or deleting) clears the password
                // field. Replacing the whole text, as setAccount("abc") does with count 3, keeps
                // it. Clearing a masked field also ends saved mode through the password watcher.
                if (count <= 1) {
                    passwordEdit.setText("");
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            public void afterTextChanged(Editable s) {
                // Any edit of the account hides the captcha row, so a captcha requested for one
                // account is not carried over to another.
                captchaLayout.setVisibility(View.GONE);
            }
        };
    }

    private TextWatcher createPasswordWatcher() {
        return new TextWatcher() {

            // Records the edit offset seen in beforeTextChanged, which is the position of the
            // newly typed character.
            private int beforeStart = 0;

            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                EditText editor = passwordEdit;
                // In saved mode the mask is replaced by the single typed character. For example,
                // typing "a" after the ten-character mask gives start 10 and a new length of 11,
                // so the field becomes "a". Deleting the last mask character gives start 9 and
                // length 9, so the field becomes empty.
                if (passwordModeActive) {
                    // Without detaching, the setText calls below would re-enter this watcher.
                    editor.removeTextChangedListener(this);
                    try {
                        if (beforeStart >= s.length()) {
                            editor.setText("");
                        } else {
                            String newText;
                            newText = String.valueOf(s.charAt(beforeStart));
                            editor.setText(newText);
                            editor.setSelection(1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    editor.addTextChangedListener(this);
                } else {
                    rawPassword = s.toString();
                }
                // A one-character change (count 0 or 1) ends saved-password mode, so from then on
                // the field's own text is what gets submitted.
                if (count <= 1) {
                    setPasswordMode(false);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
                beforeStart = start;
            }

            public void afterTextChanged(Editable s) {
            }
        };
    }

    private void initSmartIcon() {
        LinearLayout iconLoginLayout = (LinearLayout) findView(R.id.account_smarticonlogin_linearlayout);
        new SmartIconLoginGarnisher(iconLoginLayout).showPhoneLoginDefault();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.btnHeaderBarBack:
            goBack();
            // After leaving the page, it reports UNLOGINED to the account component only if the
            // account manager is not logged in.
            if (!app.getAccountManager().isLoggedIn()) {
                AccountComponent.getInstance().onStateChanged(AccountStatus.UNLOGINED);
            }
            break;
        case R.id.hideBtn:
            ActivityLauncher.launchBaseAccount(getActivity(), 1039);
            AccountComponent.getInstance().trackEvent("btn_signup`" + LoginFacade.getLoginSourceName() + "``");
            break;
        case R.id.account_ucidlogin_linearlayout:
            collapseHistory();
            break;
        case R.id.account_ucidlogin_login_history_imageView:
            toggleHistory(view);
            break;
        case R.id.account_ucidlogin_forgetpassword_textview:
            // Hides the keyboard before opening the password-recovery page, which is launched with
            // FragmentArgs carrying the page address.
            ViewUtils.hideKeyboard(getActivity().getCurrentFocus());
            FragmentArgs pwdArgs = new FragmentArgs();
            pwdArgs.data = "https://id.account.example/security/forgotpassword/index?appId=YOUR_APP_ID";
            ActivityLauncher.launchBaseAccountWithArgs(getActivity(), 1041, pwdArgs);
            break;
        case R.id.account_ucidlogin_login_button:
            submitLogin();
            break;

        default:
            break;
        }
    }

    final void submitLogin() {
        // The sign-in event is tracked only when no captcha is showing and no one is logged in, so
        // captcha retries and repeated submits are not counted.
        if (captchaLayout.isShown()
                || AccountComponent.getInstance().isLogined()) {
            // do nothing;
        } else {
            AccountComponent.getInstance().trackEvent("btn_signin`" + LoginFacade.getLoginSourceName() + "``");
        }
        String account = getAccountInput();
        String password = getPasswordInput();

        // The username is checked first. The password is validated only outside saved mode, since
        // in saved mode it comes from storage.
        if (checkUsername(account)) {
            if (isPasswordMode() || checkPassword(password)) {
                // A captcha is required only while its row is shown. An empty captcha there stops
                // the submission with a toast.
                String captcha = captchaEdit==null ? "":captchaEdit.getText().toString();
                if (captchaLayout.isShown() && StringUtils.isEmpty(captcha)) {
                    DeviceUtils.showToast("请输入验证码！");
                } else {
                    // The login request reuses UserInfo2 fields: nickname carries the password,
                    // avatar URL carries the captcha, and level carries the mode flag, which is 1
                    // for saved-password mode and 0 otherwise.
                    UserInfo2 userInfo = new UserInfo2();
                    userInfo.setUserName(account);
                    userInfo.setAvatarType(0);
                    userInfo.setNickname(password);

                    userInfo.setMale(true);
                    userInfo.setVip(true);
                    // 保存验证码信息
                    userInfo.setAvatarUrl(captcha);
                    userInfo.setLevel(passwordModeActive==true?1:0);
                    AccountTasks.loginByUserInfo(userInfo, createLoginCallback());
                }
            }
        }
    }

    private TaskListener createLoginCallback() {
        // A new loading dialog is created for each submission and handed to LoginCallback together
        // with this page.
        SpinningDialog loadingDialog = ViewUtils.createLoadingDialog(getActivity(), "正在轻松登录...");
        return new LoginCallback(this, loadingDialog);
    }

    /**
     * The emptiness check comes first, so an empty password gets its own message. The length rule
     * itself lives in ViewUtils.isValidPassword.
     */
    private boolean checkPassword(String password) {
        if (StringUtils.isEmpty(password)) {
            DeviceUtils.showToast("请输入密码");
            return false;
        } else if (!ViewUtils.isValidPassword(password)) {
            DeviceUtils.showToast("密码要求6~20位之间");
            return false;
        }
        return true;
    }

    /**
     * Input arrives trimmed from getAccountInput, so only inner spaces fail. For example, " bob "
     * passes as "bob", while "bo b" is rejected.
     */
    private boolean checkUsername(String account) {
        if (StringUtils.isEmpty(account)) {
            DeviceUtils.showToast("请输入用户名");
            return false;
        } else if (account.contains(" ")) {
            DeviceUtils.showToast("用户名不能包含空格");
            return false;
        }
        return true;
    }

    // 显示或收起历史账号
    private void toggleHistory(View view) {
        ImageView button = (ImageView) view;
        if (historyExpanded) {
            button.setImageDrawable(app.getResources().getDrawable(
                    R.drawable.account_img_arrow_down));
            historyListView.setVisibility(View.GONE);
        } else {
            button.setImageDrawable(app.getResources().getDrawable(
                    R.drawable.account_img_arrow_up));
            historyListView.setVisibility(View.VISIBLE);

            // Taken from the field at open time, so the row matching what the user has typed is
            // flagged as selected.
            defaultAccount = accountEdit.getText().toString();

            ArrayList<HashMap<Integer, Object>> historyGroupList = new ArrayList<HashMap<Integer, Object>>();
            List<UcidRecord> historyUcidList = new ArrayList<UcidRecord>();
            for (UcidRecord history : getHistoryAccounts()) {
                HashMap<Integer, Object> itemCol = new HashMap<Integer, Object>();
                String account = history.getAccount();
                // Empty accounts and accounts containing "#" are skipped. Both lists grow only
                // together here, so index i refers to the same account in each, which
                // removeHistoryItem depends on.
                if (StringUtils.isNotEmpty(account) && !account.contains("#")){
                    historyUcidList.add(history);
                    // 1: 账号, 2: 时间, 3: 是否选中
                    itemCol.put(1, history.getAccount());
                    itemCol.put(2, history.getGameName());
                    if (defaultAccount != null && defaultAccount.equals(account)) {
                        itemCol.put(3, true);
                    } else {
                        itemCol.put(3, false);
                    }
                    historyGroupList.add(itemCol);
                }
            }

            // A new adapter and AccountListCallback are built on every opening. They share
            // historyGroupList, historyUcidList and the arrow button.
            historyAdapter = new LoginHistoryAdapter(getActivity(), historyItemTypes,
                historyGroupList, new AccountListCallback(this, historyGroupList, historyUcidList, button));

            historyListView.setAdapter(historyAdapter);
        }

        // toggle status
        historyExpanded = !historyExpanded;
    }

    private ArrayList<UcidRecord> getHistoryAccounts() {
        ArrayList<UcidRecord> all = StoreProvider.getAccountStore().listAll();
        return all;
    }

    /**
     * Takes the username from column 1 of the row. Only if removal from storage succeeds does it
     * drop the same index from both parallel lists and refresh the adapter. The index must be
     * valid in both lists.
     */
    void removeHistoryItem(ArrayList<HashMap<Integer, Object>> historyGroupList, int index,
            List<UcidRecord> historyUcidList) {

        Object usernameCol = historyGroupList.get(index)
                .get(1);
        String username = usernameCol.toString();
        if (removeSavedAccount(username)) {
            // remove selection
            historyGroupList.remove(index);
            UcidRecord historyUcidRemoved = historyUcidList.remove(index);
            String char_avatar = historyUcidRemoved.getAccount();

            historyAdapter.setItems(historyGroupList);
            historyAdapter.notifyDataSetChanged();
            int historySize = historyGroupList.size();
            if (historySize <= 0 || historySize >= 5) {
                // do nothing
            }

            if (AccountState.sessionKey.equals(char_avatar)) {
                // do nothing
            }
        }
    }

    private boolean removeSavedAccount(String ucid) {
        UcidHistoryDao ucidHistoryDao = StoreProvider.getAccountStore();
        UcidRecord ucidRecord = new UcidRecord();
        ucidRecord.setAccount(ucid);
        int markDeleted = ucidHistoryDao.markDeleted(ucidRecord);
        // markDeleted has already run, and removeAccount is always evaluated because it comes
        // first in the expression. The result is true if either store reports a removal.
        return StoreProvider.getRemoteConfig().removeAccount(ucid) || markDeleted > 0;
    }

    public String getAccountInput() {
        // The account is trimmed and cached in accountInput on every read.
        accountInput = accountEdit.getText().toString().trim();
        return accountInput;
    }

    public void setAccount(final String account) {
        // accountInput is updated at once, while the widget is written through ThreadPools.post.
        accountInput = account;
        ThreadPools.post(new Runnable() {

            public void run() {
                accountEdit.setText(account);
            }
        });
    }

    public String getPasswordInput() {
        rawPassword = passwordEdit.getText().toString();
        // Reading always refreshes rawPassword, but in saved mode the stored value is returned
        // instead of the mask.
        return passwordModeActive ? savedPassword : rawPassword;
    }

    public void setPassword(final String password) {
        // The target depends on the current mode, so the caller must set the mode first.
        if (passwordModeActive) {
            savedPassword = password;
        } else {
            rawPassword = password;
        }
        ThreadPools.post(new Runnable() {

            public void run() {
                EditText editor = passwordEdit;
                // The watcher is detached so that writing the mask is not taken as typing, which
                // would otherwise collapse the field to one character and end saved mode.
                editor.removeTextChangedListener(passwordWatcher);
                if (!TextUtils.isEmpty(password)) {
                    // Any non-empty password is shown as this fixed ten-character text, never as
                    // its real content or length.
                    editor.setText("1234567890");
                } else {
                    editor.setText("");
                }
                editor.addTextChangedListener(passwordWatcher);
            }
        });
    }

    public boolean isPasswordMode() {
        return passwordModeActive;
    }

    public void setPasswordMode(boolean passwordMode) {
        this.passwordModeActive = passwordMode;
    }

    private void collapseHistory() {
        // Does nothing while the list is already closed. Otherwise it restores the down arrow,
        // hides the list and clears the flag.
        if (historyExpanded) {
            ((ImageView) findView(R.id.account_ucidlogin_login_history_imageView)).setImageDrawable(
                app.getResources().getDrawable(R.drawable.account_img_arrow_down));

            historyListView.setVisibility(View.GONE);
            historyExpanded = false;
        }
    }

    @Override
    public boolean shouldShowTitle() {
        // True only when initViews found a pending login request.
        return hasExistingAccount;
    }
}
