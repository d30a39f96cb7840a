/*
 * Login tab that signs a user in with a phone number from the fragment arguments, an SMS code and,
 * when its section is shown, a picture captcha. onViewCreated first calls initViews, which wires
 * the views and starts the resend countdown, and only then reads the phone from the "args" bundle
 * entry. The send button restarts a one-second Timer countdown and asks AccountTasks for a code.
 * The login button, or Enter in either input field, runs doLogin, which checks the input and
 * passes a UserInfo2 to AccountTasks. Results arrive in callback objects that receive this page
 * and a loading dialog.
 */
package cn.brivovia.game9.biz.account.pages.smscode;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.brivovia.game9.R;
import cn.brivovia.game9.biz.account.AccountComponent;
import cn.brivovia.game9.biz.account.common.AccountStatus;
import cn.brivovia.game9.biz.account.common.AccountTasks;
import cn.brivovia.game9.biz.account.common.AccountUtils;
import cn.brivovia.game9.biz.account.common.FragmentArgs;
import cn.brivovia.game9.biz.account.common.TaskListener;
import cn.brivovia.game9.biz.account.common.ViewUtils;
import cn.brivovia.game9.biz.account.login.LoginFacade;
import cn.brivovia.game9.biz.account.login2.DeviceUtils;
import cn.brivovia.game9.biz.account.login2.LoginRequest;
import cn.brivovia.game9.biz.account.login.util.StringUtils;
import cn.brivovia.game9.biz.account.pages.garnisher.LoginButtonGarnisher;
import cn.brivovia.game9.biz.account.request.UserInfo2;
import cn.brivovia.game9.biz.base.ui.SpinningDialog;
import cn.brivovia.game9.biz.home.ActivityLauncher;
import cn.brivovia.game9.biz.home.BaseTabView;
import cn.brivovia.game9.lib.thread.ThreadPools;

import java.util.Timer;

public class SmsCodeLoginPage extends BaseTabView implements View.OnClickListener {
	Button sendCodeButton;
	EditText smsCodeEdit;

	LinearLayout captchaLayout;
	EditText captchaEdit;

	/**
	 * Seconds left before the code can be resent; stopCountdown sets it back to 60.
	 */
	int countdown = 60;

	/**
	 * Non-null only while a countdown runs. startCountdown stops any existing timer first, so at
	 * most one timer ticks.
	 */
	private Timer timer = null;

	/**
	 * 手机号
	 */
	private String phone = "";
	/**
	 * Returned by shouldShowTitle; set to false when the close button is pressed.
	 */
	boolean dismissable = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view and its layout params are kept across calls, so a recreated view
		// reuses rootView and gets its saved params back.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.account_smscode_login_dialog_page,
					container, false);
			layoutParams = rootView.getLayoutParams();

		} else if (layoutParams != null) {
			rootView.setLayoutParams(layoutParams);
		}

		return super.onCreateView(inflater, container, savedInstanceState);

	}

	private void initViews() {

		// The title, the login info and the close button listener are set only while a login
		// request is in progress.
		if (LoginFacade.isLoginStarted()) {
			LoginRequest request = LoginFacade.getCurrentLogin();
			if (request != null) {
				// 设置登录标题，登录源信息
				((TextView) findView(R.id.account_dialog_title)).setText(request.getActionName());

				((TextView) findView(R.id.account_login_info)).setText(request.getToken());
				findView(R.id.account_dialog_close).setOnClickListener(this);
			}
		}

		findView(R.id.btn_signup).setOnClickListener(this);
		findView(R.id.account_smscodelogin_login_button).setOnClickListener(this);
		sendCodeButton = (Button) findView(R.id.account_smscodelogin_sendsmscode_button);
		sendCodeButton.setOnClickListener(this);
		// The countdown starts as soon as the views are set up, so the send button begins
		// disabled.
		startCountdown();

		smsCodeEdit = (EditText) findView(R.id.account_smscodelogin_smscode_edittext);
		smsCodeEdit.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Every Enter event is consumed, but login runs only on the first key-down, so the
				// key-up and auto-repeats do not submit again.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
						doLogin();
					}
					return true;
				} else {
					return false;
				}
			}
		});

		captchaLayout = (LinearLayout) findView(R.id.account_section_captcha_linearlayout);
		// Starts hidden; doLogin and requestSmsCode check the captcha only while this section is
		// shown.
		captchaLayout.setVisibility(View.GONE);

		captchaEdit = (EditText) findView(R.id.account_captcha_edittext);
		captchaEdit.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
						doLogin();
					}
					return true;
				} else {
					return false;
				}
			}
		});

		initSmartIconLogin();

		ThreadPools.post(new FocusInputTask(this));

	}

	private void initSmartIconLogin() {
		TextView smartLoginTV = (TextView) findView(R.id.account_smarticonlogin_textview);
		LoginButtonGarnisher garnisher = new LoginButtonGarnisher(smartLoginTV);
		garnisher.showUcLogin(true);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.account_dialog_close: {
			// Cleared before leaving, so shouldShowTitle returns false from here on.
			dismissable = false;
			goBack();
			/**
			 * 取消登录的时候需要切换到未登录状态
			 */
			if (!app.getAccountManager().isLoggedIn()) {
				AccountComponent.getInstance().onStateChanged(AccountStatus.UNLOGINED);
			}

		}
			break;
		case R.id.btn_signup: {
			/**
			 * 打开注册对话框窗口
			 */
            ActivityLauncher.launchDialogAccount(getActivity(), 1047);
            AccountComponent.getInstance().trackEvent("btn_signup`" + LoginFacade.getLoginSourceName() + "``");
		}
			break;
		case R.id.account_smscodelogin_sendsmscode_button:
			startCountdown();
			requestSmsCode();
			break;
		case R.id.account_smscodelogin_login_button:
			doLogin();
			break;
		}
	}

	/**
	 * 执行登录
	 */
	final void doLogin() {
		// Sign-in is tracked only when the captcha section is hidden and no account is logged in.
		if (!captchaLayout.isShown() && !AccountComponent.getInstance().isLogined()) {
			AccountComponent.getInstance().trackEvent("btn_signin`"
					+ LoginFacade.getLoginSourceName() + "``");
		}
		// Checks run in order: phone, then SMS code, then the captcha only if its section is
		// visible. The first failure shows a toast and stops the login.
		String phone = this.phone;
		if (!AccountUtils.isValidPhone(phone)) {
			DeviceUtils.showToast("手机号码不正确");
		} else {
			String smsCode = smsCodeEdit.getText().toString();
			if (StringUtils.isEmpty(smsCode)) {
				DeviceUtils.showToast("请输入短信验证码！");
			} else {
				String captcha = captchaEdit == null ? "" : captchaEdit.getText()
						.toString();
				if (captchaLayout.isShown() && StringUtils.isBlank(captcha)) {
					DeviceUtils.showToast("请输入图形验证码！");
				} else {
					// In this UserInfo2 the SMS code goes in sessionKey and the captcha goes in
					// avatarUrl.
					UserInfo2 user = new UserInfo2();
					user.setUserName(phone);
					user.setAvatarType(3);
					user.setSessionKey(smsCode);
					user.setMale(true);
					user.setVip(true);
					user.setAvatarUrl(captcha);
					user.setLevel(0);

					// 密码不记录
					user.setRemembered(false);
					AccountTasks.loginByUserInfo(user, createLoginCallback());
				}
			}
		}

	}

	private TaskListener createLoginCallback() {
		// The loading dialog is created here and handed to the callback together with this page.
		SpinningDialog loadingDialog = ViewUtils.createLoadingDialog(getActivity(), "正在轻松登录...");
		return new LoginResultCallback(this, loadingDialog);
	}

	/**
	 * 验证手机号码，只要正确就发送短信验证码
	 */
	final void requestSmsCode() {
		// 获得验证码
		String captcha = captchaEdit == null ? "" : captchaEdit.getText().toString();
		// The captcha is checked before the phone, so a shown but blank captcha blocks sending
		// even when the number is valid.
		if (captchaLayout.isShown() && StringUtils.isBlank(captcha)) {
			// 显示，但是未输入验证码
			DeviceUtils.showToast("请输入验证码！");
		} else {
			String phone = this.phone;
			if (AccountUtils.isValidPhone(phone)) {
				// 验证码和手机号都通过，那么发短信
				AccountTasks.loginByPassword(phone, captcha, createSendCodeCallback(phone));
			} else {
				DeviceUtils.showToast("请输入正确的手机号码");
			}
		}
	}

	private TaskListener createSendCodeCallback(String phone) {
		// 显示loading对话框
		SpinningDialog loadingDialog = ViewUtils.createLoadingDialog(getActivity(), "正在发送短信验证码");
		return new SmsCodeSendCallback(this, loadingDialog, phone);
	}

	final void startBackgroundTask() {
		ThreadPools.post(new ResendCountdownRunnable(this));
	}

	public void startCountdown() {
		if (timer != null) {
			stopCountdown();
		}

		sendCodeButton.setEnabled(false);

		// With a delay of 0 the first tick runs at once, then one runs every 1000 ms on the
		// Timer's own thread.
		timer = new Timer();
		// 每隔一秒钟执行
		timer.schedule(new CountdownTimerTask(this), 0, 1000);
	}

	public void stopCountdown() {
		// Acts only while a timer exists; it re-enables the send button and shows the resend
		// label.
		if (timer != null) {
			timer.cancel();
			timer = null;
			// 重设倒计时间
			countdown = 60;
			sendCodeButton.setText("重新发送");
			sendCodeButton.setEnabled(true);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Views are wired before the phone is read from the arguments below.
		initViews();

		Bundle bundle = getArguments();
		if (bundle != null) {
			if (bundle.containsKey("args")) {
				FragmentArgs args = bundle.getParcelable("args");
				phone = args.data;
			}
		}
		String tmpPhone = phone;
		if (tmpPhone.length() == 11) {
			// 遮盖用户的手机号码
			String maskingCellnumber = tmpPhone.substring(0, 3) + "****" + tmpPhone.substring(7, 11);
		}
	}

	void applyVisibility(boolean autoLoginVisible) {
		// The runnable gets this page and the flag, and is posted through ThreadPools.
		ThreadPools.post(new ShowSmsLoginViewRunnable(this, autoLoginVisible));
	}

	@Override
	public boolean shouldShowTitle() {
		return dismissable;
	}

}
