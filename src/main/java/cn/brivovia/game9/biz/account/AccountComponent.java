/*
 * Acts as the single entry point for account work: init, automatic, manual and bridge-driven
 * login, logout and account-state broadcasts. Init goes through InitCtrl with an InitCallback,
 * which either reports INITED then UNLOGINED or hands over to autoLogin. autoLogin and logout push
 * AutoLoginTask and LogoutTask onto the thread pool. Every state change passes through
 * onStateChanged, which builds a JSON snapshot of the current account and posts it as an
 * ACCOUNT_STATUS_CHANGE event. A bridge handler stored by pullLogin or login is answered once
 * through onResult, and a return of the network after an outage triggers a new auto login.
 */
package cn.brivovia.game9.biz.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import cn.brivovia.game9.R;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.account.common.AccountStatus;
import cn.brivovia.game9.biz.account.common.BridgeHandler;
import cn.brivovia.game9.biz.account.common.LoginType;
import cn.brivovia.game9.biz.account.common.SimpleCallback;
import cn.brivovia.game9.biz.account.common.TaskListener;
import cn.brivovia.game9.biz.account.common.ViewUtils;
import cn.brivovia.game9.biz.account.config.ctrl.InitCtrl;
import cn.brivovia.game9.biz.account.login.LoginFacade;
import cn.brivovia.game9.biz.account.login2.AuthPair;
import cn.brivovia.game9.biz.account.login2.LoginRequest;
import cn.brivovia.game9.biz.account.login.log.AccountLogger;
import cn.brivovia.game9.biz.account.request.AccountState;
import cn.brivovia.game9.biz.account.login.response.AccountApi;
import cn.brivovia.game9.biz.account.login.util.StringUtils;
import cn.brivovia.game9.biz.base.ui.SpinningDialog;
import cn.brivovia.game9.biz.download.impl.InterestedGameManager;
import cn.brivovia.game9.biz.download.impl.PushMessageManager;
import cn.brivovia.game9.biz.stat.StatManager;
import cn.brivovia.game9.lib.net.NetworkMonitor;
import cn.brivovia.game9.lib.net.NetworkState;
import cn.brivovia.game9.lib.thread.ThreadPools;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.module.message.EventType;
import cn.brivovia.game9.module.message.Message2;
import cn.brivovia.game9.module.message.MessageData;
import cn.brivovia.game9.module.message.MessageListener;
import cn.brivovia.game9.module.message.MessagePump;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 封装所有的用户信息系统为一个组件
 * 每个账号系统的调用都从该处通过
 */
public class AccountComponent implements MessageListener {

	/**
	 * Starts as DEFAULT_LOGIN; pullLogin switches it to PULL_LOGIN, and manualLogin and
	 * initAndAutoLogin set it back.
	 */
	private LoginType loginType = LoginType.DEFAULT_LOGIN;
	/**
	 * Bridge handler waiting for a login result; set by pullLogin and login(Context, ...), then
	 * answered and cleared by onResult.
	 */
	private BridgeHandler callback;

	// 暂未使用
	private Boolean flag = true;
	private int retryCount = 0;

	/**
	 * Last network state seen, which onNetworkChanged compares against to spot the change from
	 * offline to online; the constructor replaces this initial value.
	 */
	private NetworkState networkState = NetworkState.UNAVAILABLE;

	public void setLoginType(LoginType loginType) {
		this.loginType = loginType;
	}

	private int lastUid = -1;
	
	/**
	 * Field initializers run before the constructor body, so the event center, resources and
	 * preferences below are ready when the constructor uses them.
	 */
	BrivoViaClientApplication app = BrivoViaClientApplication.getInstance();
	private MessagePump eventDispatcher = app.getEventCenter();
	private Resources resources = app.getResources();
	private SharedPreferences prefs = app.getPrefs();

	public AccountComponent() {

		// 注册网络变化
		eventDispatcher.addListener(EventType.NETWORK_STATE_CHANGED, this);

		// 赋值账号组件使用的上下文
		AccountState.appContext = app;
		// Debug builds turn on loggingIn, which also selects the test API host below.
		AccountState.loggingIn = Logger.isDebug();
		
		// 设置账号接口地址
		String onlineTag = resources.getString(R.string.account_api_host);
		String testTag = resources.getString(R.string.account_test_api_host);
		String onlineSetting = this.prefs.getString("pref_setting_client_account_api_host", onlineTag);
		String testSetting = this.prefs.getString("pref_setting_client_account_api_host", testTag);
		// A stored host preference wins over the resource default; without one, release builds use
		// the online host and debug builds use the test host.
		String tag = !AccountState.loggingIn ? onlineSetting : testSetting;
		setUserTag(tag);

		// 初始化网络状态
		networkState = NetworkMonitor.getNetworkType();

		refreshUid();
	}

	/**
	 *  初始化
	 */
	public void init() {
		AccountLogger.info("AccountComponent", "init", "t1:" + System.currentTimeMillis());
		
		// 初始化
		onStateChanged(AccountStatus.INITING);
		// The callback built with false only reports INITED and UNLOGINED on success and starts no
		// login.
		InitCtrl.init(createInitCallback(false));
	}

	/**
	 *  初始化 及 登录连续操作
	 */
	public void initAndAutoLogin () {
		AccountLogger.info("AccountComponent", "initAndAutoLogin", "t1:" + System.currentTimeMillis());
		
		// 初始化
		onStateChanged(AccountStatus.INITING);
		setLoginType(LoginType.DEFAULT_LOGIN);
		
		// 初始化完成后的行为
		InitCtrl.init(createInitCallback(true));
	}

	/**
	 *  手动登录
	 */
	public void login() {
		manualLogin(false);
	}
	
	public void manualLogin(boolean isRegister) {
		AccountLogger.info("AccountComponent", "manualLogin", "t1:" + System.currentTimeMillis());
		AccountLogger.info("AccountComponent", "manualLogin", "手动登录");
		// UNLOGINED is posted before LoginFacade starts the manual flow, so listeners see the
		// logged-out state first.
		onStateChanged(AccountStatus.UNLOGINED);
		setLoginType(LoginType.DEFAULT_LOGIN);
		LoginFacade.manualLogin(isRegister);
	}

	/**
	 * 自动登录
	 */
	void autoLogin() {
		AccountLogger.info("AccountComponent", "autoLogin", "自动登录");
		onStateChanged(AccountStatus.LOGINING);
		// The login itself runs on the thread pool; only the LOGINING state is posted on the
		// calling thread.
		ThreadPools.runOnPool(new AutoLoginTask(this));
	}

	/*
	 * 登出逻辑
	 */
	public void logout(final Context context, SimpleCallback logoutCallback) {
		// The loading dialog is opened on the calling thread, and LogoutTask closes it on the pool
		// thread once logout is done.
		final SpinningDialog alertDialog = ViewUtils.createLoadingDialog(context,
				context.getResources().getString(R.string.dialog_logout_tips));
		ViewUtils.openDialog(alertDialog);

		ThreadPools.runOnPool(new LogoutTask(this, context, alertDialog, logoutCallback));
	}

	void clearUserData(final Context context) {// 主动清理下
		// Resets the login count and the interested-game list, then asks for the unread push count
		// again so it matches the cleared account.
		AccountState.loginCount = -1;
		InterestedGameManager.getInstance().clearAllInterested(context);

		// 更新push数量
		PushMessageManager pushMessageManager = new PushMessageManager(BrivoViaClientApplication.getInstance());
		pushMessageManager.getUnreadCount();
	}

	/**
	 * 拉起登录 为jsbridge提供的接口
	 */
	public void pullLogin(BridgeHandler callback) {
		this.callback = callback;
		setLoginType(LoginType.PULL_LOGIN);
		// The handler's owner is the login request that gets started.
		LoginFacade.startLogin(callback.getOwner());
	}

	public void onResult(boolean success, String message, JSONObject bizData) {
		// The handler is answered at most once: clearing it keeps a later result from reaching a
		// stale handler, and with no handler waiting the result is dropped.
		if (callback != null) {
			callback.onResponse(success, message, bizData);
			callback = null;
		}
	}

	/**
	 * 初始化回调逻辑
	 */
	private TaskListener createInitCallback(boolean isAutoLogin) {
		return new InitCallback(this, isAutoLogin);
	}

	/**
	 * 用户登录
	 */
	public void login(Context context, BridgeHandler bridgeHandler, AuthPair authPair) {
		callback = bridgeHandler;
		LoginRequest loginRequest = bridgeHandler.getOwner();
		// The check for empty must come first. A non-empty captcha is parsed as an int and
		// compared with the current ucid, and a non-numeric value counts as another account.
		if (!StringUtils.isEmpty(loginRequest.getCaptcha())
				&& isCurrentUcid(loginRequest.getCaptcha())) {// 已经是当前帐号
			// Example: captcha "123" with current ucid 123 starts the login directly, while "124"
			// or "abc" shows the switch-account dialog.
			LoginFacade.startLogin(loginRequest);
		} else {// 非当前帐号
			LoginFacade.showSwitchAccountDialog(context, loginRequest, authPair);
		}
	}

	public void onStateChanged(AccountStatus state) {
		// 登录完成以后的自动关注逻辑
		if(state.equals(AccountStatus.LOGINED)) {
			app.sendFollowSyncBroadcast();
		}
		
		JSONObject json = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			LoginRequest loginRequest =  LoginFacade.getCurrentLogin();
			// When no one is logged in, sid and nickname become empty strings and ucid becomes 0;
			// tag is empty when there is no current login request.
			data.put("tag", loginRequest != null?loginRequest.getAccount():"");
			data.put("sid", app.getAccountManager().isLoggedIn() ? app.getAccountManager().getSid() : "");
			data.put("nickname", app.getAccountManager().isLoggedIn() ?app.getAccountManager().getUserName() : "");
			data.put("ucid", app.getAccountManager().isLoggedIn() ? app.getAccountManager().getUcid() : 0);
			// Locale.US keeps the lowercase name independent of the device locale, so LOGINED
			// always becomes "logined".
			json.put("state", state.name().toLowerCase(Locale.US));
			json.put("data", data);
		} catch (JSONException e) {
			// On a JSON error the event is still posted with whatever fields were written before
			// the failure.
			e.printStackTrace();
		}
		

		AccountLogger.info("AccountComponent", "accountStateChangeNotify", json.toString());

		MessageData earg = new MessageData(state, json.toString());
		// Listeners receive both the enum state and the JSON snapshot as a string.
		eventDispatcher.post(EventType.ACCOUNT_STATUS_CHANGE, earg, 3);

	}

	public void setUserTag(String userTag) {
		AccountApi.setApiHost(userTag);
	}


	public static AccountComponent getInstance() {
		// Returns the instance held by the application rather than building a new one.
		return BrivoViaClientApplication.getInstance().getLoginTask();
	}

	public void trackEvent(String event) {
		StatManager.getInstance().addStat(event);
	}


	@Override
	public void onMessage(Message2 msg) {
		// Only NETWORK_STATE_CHANGED is handled; other message types are ignored.
		switch (msg.type) {
			case NETWORK_STATE_CHANGED:
				onNetworkChanged();
				break;
		}
	}

	private void onNetworkChanged() {
		NetworkState networkStateNow = NetworkMonitor.getNetworkType();

		// Only a change from UNAVAILABLE to any other state triggers a retry, and only when no
		// login is already in progress; a switch between two connected types does nothing.
		if (networkState == NetworkState.UNAVAILABLE && networkStateNow != NetworkState.UNAVAILABLE) {
			// 如果网络状态从非联网变成联网，且当前没有登录中，则需要尝试发任务
			boolean tryLogin = !AccountState.loginInProgress;

			if (tryLogin) {
				autoLogin();
			}
		}

		// The state is stored for the next comparison whether or not a login was started.
		networkState = NetworkMonitor.getNetworkType();
	}

	public boolean isLogined() {
		return app.getAccountManager().isLoggedIn();
	}

	public int getUcid() {
		return app.getAccountManager().getUcid();
	}

	private boolean isCurrentUcid(String captcha) {
		try {
			// A captcha that is not an integer, or is too large for int, counts as not the current
			// account.
			return getUcid() == Integer.parseInt(captcha);
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public String getSid() {
		return app.getAccountManager().getSid();
	}

	public String getNickname() {
		return app.getAccountManager().getUserName();
	}

	public void refreshUid() {
		lastUid = LoginFacade.getLastLoginType();
	}

	public boolean isFlagSet() {
		return AccountState.networkReady;
	}
}
