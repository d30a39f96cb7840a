/*
 * Decides how to log in, then opens a login screen or starts a background auto-login. autoLogin
 * checks preferences and stored history, then either reports UNLOGINED or runs ucAutoLogin or
 * ticketAutoLogin. Each of those starts a thread that calls LoginController.login and passes the
 * outcome to onAutoLoginResult. startLogin and manualLogin route through loginByType, which may
 * seed AccountState.sessionKey before opening an account activity with a code per type and screen
 * style. notifyLoginResult reports nothing until startLogin or showSwitchAccountDialog has set
 * loginStarted and currentLogin, and clearLogin resets both.
 */
package cn.brivovia.game9.biz.account.login;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import cn.brivovia.game9.R;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.account.AccountComponent;
import cn.brivovia.game9.biz.account.AccountManager;
import cn.brivovia.game9.biz.account.common.AccountStatus;
import cn.brivovia.game9.biz.account.config.ctrl.LoginController;
import cn.brivovia.game9.biz.account.database.StoreProvider;
import cn.brivovia.game9.biz.account.login.item.Account;
import cn.brivovia.game9.biz.account.login.item.UcidRecord;
import cn.brivovia.game9.biz.account.login.log.AccountLogger;
import cn.brivovia.game9.biz.account.login.pref.SdkPreference;
import cn.brivovia.game9.biz.account.login.util.StringUtils;
import cn.brivovia.game9.biz.account.login2.AuthPair;
import cn.brivovia.game9.biz.account.login2.FlagStore;
import cn.brivovia.game9.biz.account.login2.LoginRequest;
import cn.brivovia.game9.biz.account.request.AccountState;
import cn.brivovia.game9.biz.account.request.ResultCallback;
import cn.brivovia.game9.biz.account.request.UserInfo2;
import cn.brivovia.game9.biz.account.login.response.ApiResult;
import cn.brivovia.game9.biz.base.ui.MessageBox;
import cn.brivovia.game9.biz.home.ActivityLauncher;
import cn.brivovia.game9.biz.stat.StatManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录触发控制器
 */
public class LoginFacade {

	/**
	 * Set by startLogin and showSwitchAccountDialog and cleared only by clearLogin.
	 * notifyLoginResult and getLoginSourceName read it.
	 */
	private static boolean loginStarted = false;
	/**
	 * The request behind the current login. loginByType reads its captcha to seed
	 * AccountState.sessionKey for types 3 and 6.
	 */
	private static LoginRequest currentLogin;
	private static boolean switchPending = false;
	/**
	 * notifyLoginResult sends this as code 0 when true and 1 when false, then resets it to true,
	 * so a false value affects a single reported result.
	 */
	private static boolean autoLoginEnabled = true;


    /**
     * Checks run in priority order: forced manual login or auto-login turned off, then first
     * login, then an existing sessionKey, then the last login type. Every path that does not start
     * a login reports UNLOGINED.
     */
    public static void autoLogin() {
        AccountLogger.debug("LoginFacade", "autoLoginSwitch", "\u6839\u636e\u767b\u5f55\u7c7b\u578b\u8c03\u7528\u767b\u5f55");

        if (SdkPreference.getForceShowLogin() || !SdkPreference.getAutoLoginState()) {

            AccountLogger.debug("LoginFacade", "autoLoginSwitch", "\u5b58\u5728\u5f3a\u5236\u624b\u52a8\u5e72\u9884\u6216\u8005\u6ca1\u6709\u542f\u7528\u81ea\u52a8\u767b\u5f55\uff0c\u5219\u4e0d\u8fdb\u884c\u81ea\u52a8\u767b\u5f55");

            AccountComponent.getInstance().onStateChanged(AccountStatus.UNLOGINED);
            return ;
        }

        if (isFirstLogin()) {

            AccountLogger.debug("LoginFacade", "autoLoginSwitch", "\u5982\u679c\u662f\u9996\u6b21\u767b\u5f55\uff0c\u5219\u4e0d\u80fd\u81ea\u52a8\u767b\u5f55\uff0c\u5fc5\u987b\u624b\u52a8\u767b\u5f55");

            AccountComponent.getInstance().onStateChanged(AccountStatus.UNLOGINED);

            return ;
        }

        // A non-empty sessionKey sends the flow down the UC path whatever the last login type was.
        if (StringUtils.isNotEmpty(AccountState.sessionKey)) {

            AccountLogger.debug("LoginFacade", "autoLoginSwitch", "\u76f4\u63a5\u8c03\u51faUC\u53f7\u767b\u5f55\u754c\u9762\uff0c\u5e76\u586b\u5145\u5230\u8d26\u53f7\u533a");
            ucAutoLogin();

            return;
        }

        // isFirstLogin was false just above, so getLastLoginType takes its non-first branch and
        // yields 3 or 6 unless the preferences change in between. Case 1 and the default both
        // report UNLOGINED.
        switch (getLastLoginType()) {

            case 1:

                AccountLogger.debug("LoginFacade", "autoLoginSwitch", "\u6ca1\u6709\u624b\u673a\u53f7\u767b\u5f55\u5386\u53f2,\u4e0d\u8fdb\u884c\u81ea\u52a8\u767b\u5f55");
                AccountComponent.getInstance().onStateChanged(AccountStatus.UNLOGINED);

                break;

            case 6:

                ucAutoLogin();

                break;

            case 3:
                ticketAutoLogin();

                break;

            default: AccountComponent.getInstance().onStateChanged(AccountStatus.UNLOGINED);

        }
    }

    /**
     * Installed as LoginController.currentLoginInfo before a background auto-login starts. Each
     * callback falls back to the manual screen of its own type.
     */
    private static ResultCallback ucCallback = new UcLoginCallback();
    private static ResultCallback mobileCallback = new MobileLoginCallback();

	/**
	 * 发起登录
	 */
	public static void startLogin(LoginRequest request) {
		loginStarted = true;
		currentLogin = request;
		
		// The password and SMS-code fields of the request act as routing markers. Password
		// "slidepage" turns off the dialog-style screen, SMS code "uc" or "mobile" picks type 6 or
		// 3, and anything else goes through manualLogin. For example, SMS code "mobile" with any
		// other password leads to loginByType(3, true) and launchDialogAccount with 1045.
		boolean showType = true;
		if(request.getPassword().equals("slidepage")){
			showType = false;
		}
		if (request.getSmsCode().equals("uc")) {
			AccountLogger.debug("ucid login, title:" + request.getActionName()
					+ ",content:" + request.getToken());
			loginByType(6, showType);
		} else if (request.getSmsCode().equals("mobile")) {
			AccountLogger.debug("mobile login, title:" + request.getActionName()
					+ ",content:" + request.getToken());
			loginByType(3, showType);
		} else {
			AccountLogger.debug("login, have not login type");
			manualLogin(showType);
		}		
	}

	/**
	 * 清除登录状态
	 */
	public static void clearLogin() {
		currentLogin = null;
		loginStarted = false;
	}

	/**
	 * 获取当前登陆请求参数
	 */
	public static LoginRequest getCurrentLogin() {
		return currentLogin;
	}

	/**
	 * 是否已经开始
	 */
	public static boolean isLoginStarted() {
		return loginStarted;
	}

	/**
	 * 设置登录结果
	 */
	public static void notifyLoginResult(boolean result) {
		// Without a started login and a stored request, no result is reported at all.
		if (!loginStarted || currentLogin == null) {
			return;
		}
		String msg = "";
		JSONObject object = new JSONObject();
		try {
			AccountManager accountManager = BrivoViaClientApplication.getInstance().getAccountManager();
			object.put("code", (isAutoLoginEnabled() ? 0 : 1));
			object.put("sid", accountManager.isLoggedIn() ? accountManager.getSid() : "");
			object.put("ucid",accountManager.isLoggedIn() ? accountManager.getUcid() : 0);
			object.put("nickname",accountManager.isLoggedIn() ? accountManager.getUserName() : "");
			// The reset sits inside the try, so it is skipped if a put throws.
			setAutoLoginEnabled(true);
		} catch (JSONException e) {
			e.printStackTrace();
			msg = e.getMessage();
		}
		AccountLogger.debug("loginCallback islogin:" + result + ", data:" + object.toString());
		// The result is reported even when building the JSON failed. In that case msg holds the
		// exception message and the object may be only partly filled.
		AccountComponent.getInstance().onResult(result, msg, object);
	}

	/**
	 * 选择账号切换
	 */
	public static void showSwitchAccountDialog(Context context, LoginRequest currentLogin, AuthPair mobileAndUcid) {
		// loginStarted and currentLogin are set before the null check, so a null pair still leaves
		// a started login that notifyLoginResult will report.
		loginStarted = true;
		LoginFacade.currentLogin = currentLogin;
		if(mobileAndUcid == null){
			return;
		}
		
		MessageBox messageBox = new MessageBox(context);
		
		Resources resources = context.getResources();
		// The message is assembled as markup with font and br tags. It highlights the current
		// nickname, then the pair's value, or the request's captcha when that value is null.
		StringBuffer msg = new StringBuffer(resources.getString(R.string.switch_account_has_login));					
		msg.append("<font color=#F99421>");
		msg.append(AccountComponent.getInstance().getNickname()).append("</font>").append(" <br />");
		msg.append(resources.getString(R.string.switch_account_whether_switching));
		msg.append("<font color=#F99421>");
		msg.append(mobileAndUcid.getValue() == null ? currentLogin.getCaptcha() : mobileAndUcid.getValue()).append("</font>");
		msg.append(resources.getString(R.string.switch_account_do_follow));
		
		// The pair's key becomes the dialog title, and ChangeUcidDialogListener receives the same
		// request that was just stored as currentLogin.
		messageBox.setTitle(mobileAndUcid.getKey());
		messageBox.setPositiveText(resources.getString(R.string.use_current_account));
		messageBox.setNegativeText(resources.getString(R.string.switching_account));

		messageBox.setMessage(msg.toString());

		messageBox.setListener(new ChangeUcidDialogListener(currentLogin, context));
		messageBox.showDialog(true, false);
		
		StatManager.getInstance().addStat("btn_changeuciddialog", currentLogin.getStatInfoAction(), "", "");
	}

	public static boolean isSwitchPending() {
		return switchPending;
	}

	public static void setSwitchPending(boolean switchPending) {
		LoginFacade.switchPending = switchPending;
	}

	public static void setAutoLoginEnabled(boolean loginEnabled) {
		autoLoginEnabled = loginEnabled;
	}

	public static boolean isAutoLoginEnabled() {
		return autoLoginEnabled;
	}

    /**
     * 转换为手动登录
     */
    static void switchToManualLogin(int loginType) {
        // Goes through loginWithType, so the full-screen variant (h5 false) always opens.
        AccountLogger.debug("LoginFacade", "switchToManualLogin", "\u8f6c\u6362\u4e3a\u624b\u52a8\u767b\u5f55\uff0c\u663e\u793a\u767b\u5f55\u754c\u9762");
        loginWithType(loginType);
    }

	/**
	 * 手动登录
	 */
	public static boolean manualLogin(boolean h5) {

        AccountLogger.debug("LoginFacade", "manualLoginSwitch", "\u6839\u636e\u767b\u5f55\u7c7b\u578b\u8c03\u7528\u767b\u5f55");

        // An existing sessionKey forces type 6. Otherwise getLastLoginType picks 1, 3 or 6, all of
        // which loginByType handles, so it returns true on both paths as the code stands.
        if (StringUtils.isNotEmpty(AccountState.sessionKey)) {

            return loginByType(6, h5);
        } else {

            return loginByType(getLastLoginType(), h5);
        }
	}

    /**
     * 获取上次登录类型
     * @return 1手机号登录 3ticket登录 6UC登录
     */
    public static int getLastLoginType() {
        // On a first login, the result is 6 if isLastUcLoginInDb is true or the disableSmsCode
        // flag is set, 3 if the user session lists any accounts, and 1 otherwise. On later logins
        // it is 3 only when the stored account type is 3, and 6 otherwise. For example, a first
        // login with the flag off, no newer account-store time and two stored accounts yields 3.
        int isLastUcLoginInDbL = 6;
        boolean isFirstLogin = isFirstLogin();
        boolean disableSms = FlagStore.isFlag("disableSmsCode");

        if (isFirstLogin) {

            if (isLastUcLoginInDb() || disableSms) {

                isLastUcLoginInDbL = 6;
            } else if (StoreProvider.getUserSession().listAllAccounts().size() > 0) {

                isLastUcLoginInDbL = 3;
            } else {

                isLastUcLoginInDbL = 1;
            }
        } else {
            if (isLastTicketLoginInPref()) {

                isLastUcLoginInDbL = 3;
            } else {

                isLastUcLoginInDbL = 6;
            }
        }

        AccountLogger.debug("LoginFacade", "getLastType", "\u5224\u65ad\u672c\u6b21\u767b\u5f55\u6240\u4f7f\u7528\u7684\u7c7b\u578b = " + isLastUcLoginInDbL);
        return isLastUcLoginInDbL;
    }

    private static boolean isLastUcLoginInDb() {
        // True only when the account store's latest login time is strictly later than the user
        // session's last login time. Equal times give false.
        boolean t = StoreProvider.getUserSession().getLastLoginTime() < StoreProvider.getAccountStore().getLatestLoginTime();
        AccountLogger.debug("LoginFacade", "isLastUCLoginInDb", "\u5224\u65ad\u6570\u636e\u5e93\u4e2d\u4fdd\u5b58\u7684\u4e0a\u4e00\u6b21\u662f\u5426\u4e3auc\u767b\u5f55:" + t);
        return t;
    }

    private static boolean isLastTicketLoginInPref() {
        boolean t = SdkPreference.getUserAccountType() == 3;
        AccountLogger.debug("LoginFacade", "isLastTicketLoginInPref", "\u5224\u65ad\u9996\u9009\u9879\u4e2d\u4fdd\u5b58\u7684\u4e0a\u4e00\u6b21\u767b\u5f55\u662f\u5426\u4e3aticket\u767b\u5f55 " + t);
        return t;
    }

    /**
     * 判断是否为第一次登录，账户类型，最后一次登录账号不存在
     */
    public static boolean isFirstLogin() {
        // Looks up the last account saved for the current account type. An empty entry counts as a
        // first login.
        boolean t = StringUtils.isEmpty(SdkPreference.getLastAccountByType(SdkPreference.getUserAccountType()));
        AccountLogger.debug("LoginFacade", "isFirstLogin", "\u5224\u65ad\u662f\u5426\u4e3a\u9996\u6b21\u767b\u5f55 isFirstLogin=" + t);
        return t;
    }

    public static boolean loginWithType(int type) {

        return loginByType(type, false);
    }

	/**
	 * h5 chooses launchDialogAccount over launchBaseAccount, and each of types 1, 3, 4 and 6 has
	 * its own pair of codes. Any other type returns false without launching anything.
	 */
	public static boolean loginByType(int type, boolean h5) {

		Context ctx = BrivoViaClientApplication.getInstance();

        switch (type) {

            case 3:
                // For type 3, a non-empty captcha on the current request always overwrites
                // sessionKey.
                if (currentLogin != null && !TextUtils.isEmpty(currentLogin.getCaptcha())) {

                    AccountState.sessionKey = currentLogin.getCaptcha();
                }

                if (h5) {

                    ActivityLauncher.launchDialogAccount(ctx, 1045);
                } else {

                    ActivityLauncher.launchBaseAccount(ctx, 1037);
                }

                break;

            case 6:
                String captcha;

                // For type 6, the captcha comes from the request or else the last saved UC
                // account. It is written only while sessionKey is still empty, so an existing key
                // is kept.
                if (currentLogin != null && !TextUtils.isEmpty(currentLogin.getCaptcha())) {
                    captcha = currentLogin.getCaptcha();
                } else {
                    captcha = SdkPreference.getLastLoginUCAccount();
                }

                if (StringUtils.isNotEmpty(captcha) && StringUtils.isEmpty(AccountState.sessionKey)) {
                    AccountState.sessionKey = captcha;
                }

                if (h5) {

                    ActivityLauncher.launchDialogAccount(ctx, 1046);
                } else {

                    ActivityLauncher.launchBaseAccount(ctx, 1038);
                }

                break;

            case 1:
                if (h5) {

                    ActivityLauncher.launchDialogAccount(ctx, 1044);
                } else {

                    ActivityLauncher.launchBaseAccount(ctx, 1036);
                }

                break;

            case 4:
                if (h5) {

                    ActivityLauncher.launchDialogAccount(ctx, 1047);
                } else {

                    ActivityLauncher.launchBaseAccount(ctx, 1039);
                }

                break;

            default:

                return false;
        }

        return true;
	}

    private static void ticketAutoLogin() {
        AccountLogger.debug("LoginFacade", "ticketAutoLogin", "ticketAutoLogin\u81ea\u52a8\u767b\u5f55");

        // The preference entry saved for type 3 comes first. The user session's last-login account
        // is used only when that entry is empty.
        String lastTicketLoginAccount = SdkPreference.getLastAccountByType(3);
        Account currentAcc = StoreProvider.getUserSession().findLastLogin();

        if (StringUtils.isEmpty(lastTicketLoginAccount) && currentAcc != null) {

            lastTicketLoginAccount = currentAcc.getAccount();
        }

        //账号不为空
        if (StringUtils.isNotEmpty(lastTicketLoginAccount)) {

            String ticket = StoreProvider.getUserSession().getTicket(lastTicketLoginAccount);

            //ticket不为空
            if (StringUtils.isNotEmpty(ticket)) {

                // The callback and loginInProgress are set before the thread starts, so both are
                // in place before LoginController.login runs on the new thread.
                LoginController.currentLoginInfo = mobileCallback;

                AccountState.loginInProgress = false;

                // The account name and ticket travel in the user-name and access-token fields,
                // with 3 in the avatar-type field.
                UserInfo2 userInfo2 = new UserInfo2();
                userInfo2.setUserName(lastTicketLoginAccount);
                userInfo2.setAvatarType(3);
                userInfo2.setAccessToken(ticket);
                userInfo2.setStatus(1);

                new Thread(new TicketLoginTask(userInfo2)).start();

            } else {

                AccountLogger.debug("LoginFacade", "ticketAutoLogin", "ticket\u4e3a\u7a7a\u65f6\uff0c\u5f3a\u5236\u8fdb\u5165\u624b\u52a8\u767b\u5f55\u754c\u9762");
                // These early exits report through the application's login task, not
                // AccountComponent as autoLogin's own exits do.
                BrivoViaClientApplication.getInstance().getLoginTask().onStateChanged(AccountStatus.UNLOGINED);
            }

        } else {

            AccountLogger.debug("LoginFacade", "ticketAutoLogin", "\u9632\u6b62\u7b2c\u4e00\u6b21\u767b\u5f55\uff0c\u672a\u6ce8\u518c\u8d26\u53f7\u7684\u60c5\u51b5\u4e0b\u767b\u5f55\uff0c\u518d\u6b21\u5f39\u51fa\u767b\u5f55\u9875\u9762");
            BrivoViaClientApplication.getInstance().getLoginTask().onStateChanged(AccountStatus.UNLOGINED);
        }
    }

    private static void ucAutoLogin() {

        AccountLogger.debug("LoginFacade", "ucAutoLogin", "UC\u81ea\u52a8\u767b\u5f55");

        // The preference entry for type 0 comes first, with the account store's first record as a
        // fallback.
        String ucAccount = SdkPreference.getLastAccountByType(0);
        UcidRecord ucidRecord = StoreProvider.getAccountStore().findFirst();

        if (StringUtils.isEmpty(ucAccount) && ucidRecord != null) {

            ucAccount = ucidRecord.getAccount();
        }

        //ucid account is illegal
        if (!StringUtils.isNotEmpty(ucAccount)) {

            SdkPreference.setForceShowLogin(true);
            BrivoViaClientApplication.getInstance().getLoginTask().onStateChanged(AccountStatus.UNLOGINED);

        } else if (!LoginController.isNeedCaptcha(ucAccount)) {
            String pass = LoginController.getLoginHistoryValue(ucAccount, 0);

            //ucid password is illegal
            if (!StringUtils.isNotEmpty(pass)) {

                SdkPreference.setForceShowLogin(true);
                BrivoViaClientApplication.getInstance().getLoginTask().onStateChanged(AccountStatus.UNLOGINED);
            } else {

                LoginController.currentLoginInfo = ucCallback;

                AccountState.loginInProgress = false;

                UserInfo2 userInfo2 = new UserInfo2();

                userInfo2.setUserName(ucAccount);
                userInfo2.setAvatarType(0);
                // The stored history value read above travels in the nickname field of the
                // request.
                userInfo2.setNickname(pass);
                userInfo2.setVip(true);
                userInfo2.setLevel(1);
                userInfo2.setStatus(1);

                new Thread(new UcLoginTask(userInfo2)).start();
            }
        } else {
            SdkPreference.setForceShowLogin(true);
            BrivoViaClientApplication.getInstance().getLoginTask().onStateChanged(AccountStatus.UNLOGINED);
        }
    }

    /**
     * Runs on the worker thread of TicketLoginTask or UcLoginTask. On failure it stops the
     * controller's timer before reporting UNLOGINED.
     */
    static void onAutoLoginResult(int type, ApiResult apiResult) {
        AccountLogger.debug("LoginFacade", "processAutoLoginResult", apiResult.getMessage());

        if (apiResult.isSuccess()) {

            //登录成功
            AccountComponent.getInstance().onStateChanged(AccountStatus.LOGINED);
            AccountLogger.debug("LoginFacade", "processAutoLoginResult", "\u767b\u5f55\u6210\u529f");

        } else {

            LoginController.stopTimer();
            AccountComponent.getInstance().onStateChanged(AccountStatus.UNLOGINED);
            AccountLogger.debug("LoginFacade", "processAutoLoginResult", "\u767b\u5f55\u5931\u8d25");
        }
    }

    public static String getLoginSourceName() {

        // Returns "gd" when no login has been started, otherwise the action of the current
        // request.
        String s = loginStarted ? getCurrentLogin().getStatInfoAction() : "gd";
        return s;
    }


}
