/*
 * Phone-number login page that fills the phone field from stored account history and offers a
 * drop-down of that history in which rows can be picked or deleted. login() checks the phone
 * number, then either signs in with a ticket saved for that number through
 * AccountTasks.loginByUserInfo or, unless the disableSmsCode flag is set, opens SMS page 1036. The
 * callback from createLoginCallback handles the server reply: success, captcha codes 12 and 13,
 * and codes 139 and 140, which lead back to page 1036. The history list is rebuilt from
 * StoreProvider.getUserSession() each time it opens, and its open state lives in the static
 * historyExpanded flag.
 */
package cn.brivovia.game9.biz.account.pages;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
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
import cn.brivovia.game9.biz.account.common.AccountUtils;
import cn.brivovia.game9.biz.account.common.FragmentArgs;
import cn.brivovia.game9.biz.account.common.ResultListener;
import cn.brivovia.game9.biz.account.common.TaskListener;
import cn.brivovia.game9.biz.account.common.ViewUtils;
import cn.brivovia.game9.biz.account.login.LoginFacade;
import cn.brivovia.game9.biz.account.database.StoreProvider;
import cn.brivovia.game9.biz.account.db.history.AccountHistoryDao;
import cn.brivovia.game9.biz.account.login.item.Account;
import cn.brivovia.game9.biz.account.login.response.ApiResult;
import cn.brivovia.game9.biz.account.login2.DeviceUtils;
import cn.brivovia.game9.biz.account.login2.FlagStore;
import cn.brivovia.game9.biz.account.login2.LoginType;
import cn.brivovia.game9.biz.account.login2.ToastType;
import cn.brivovia.game9.biz.account.login.util.StringUtils;
import cn.brivovia.game9.biz.account.pages.garnisher.CaptchaGarnisher;
import cn.brivovia.game9.biz.account.pages.garnisher.SmartIconLoginGarnisher;
import cn.brivovia.game9.biz.account.pages.loginhistory.LoginHistoryAdapter;
import cn.brivovia.game9.biz.account.request.AccountState;
import cn.brivovia.game9.biz.account.request.UserInfo2;
import cn.brivovia.game9.biz.base.ui.MessageBox;
import cn.brivovia.game9.biz.base.ui.MessageBoxListener;
import cn.brivovia.game9.biz.base.ui.SpinningDialog;
import cn.brivovia.game9.biz.home.ActivityLauncher;
import cn.brivovia.game9.biz.home.BaseTabView;
import cn.brivovia.game9.lib.thread.ThreadPools;
import cn.brivovia.game9.module.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

@SuppressLint("UseSparseArrays")
public class TicketLoginFragment extends BaseTabView implements View.OnClickListener {

	ImageView arrowImage;
	ListView historyList;
	private String lastPhone;
	/**
	 * Static, so the open or closed state of the history list is shared by every instance of this
	 * page and outlives a single view. It flips on each toggleHistory call and when a row is
	 * picked.
	 */
	static boolean historyExpanded = false;
	EditText phoneEdit;
	private LoginHistoryAdapter historyAdapter;
	/**
	 * Raw list of Account objects from listAllAccounts; element 0 fills the phone field on open.
	 */
	ArrayList historyAccounts;
	LinearLayout captchaLayout;
	private EditText captchaEdit;
	/**
	 * View-type ids handed to LoginHistoryAdapter.
	 */
	private static final int[] viewTypes = { 0, 1 };

	public TicketLoginFragment() {
		arrowImage = null;
		historyList = null;
		lastPhone = "";
		phoneEdit = null;
		historyAdapter = null;
		historyAccounts = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.account_ticket_login_page, container, false);
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews();
	}

	private void initViews() {
		final TextView tvTitle = (TextView) findView(R.id.tvHeaderBarTitle);
		tvTitle.setText("手机号登录");
		findView(R.id.account_ticketlogin_msg_textview).setVisibility(View.GONE);
		findView(R.id.hideBtn).setVisibility(View.VISIBLE);
		findView(R.id.hideBtn).setOnClickListener(this);
		findView(R.id.btnHeaderBarBack).setOnClickListener(this);
		findView(R.id.account_ticketlogin_login_button).setOnClickListener(this);
		findView(R.id.account_smarticonlogin_linearlayout).setOnClickListener(this);
		findView(R.id.account_ticket_login_linearlayout).setOnClickListener(this);
		arrowImage = (ImageView) findView(R.id.account_ticketlogin_historylist_imageView);
		arrowImage.setOnClickListener(this);
		arrowImage.setVisibility(View.GONE);
		phoneEdit = (EditText) findView(R.id.account_ticketlogin_phonenum_edittext);
		historyList = (ListView) findView(R.id.account_ticket_login_history_listview);
		historyAccounts = loadHistoryAccounts();
		// With one account the arrow stays hidden. With two, the arrow shows and the list height
		// is cut to two-thirds, e.g. 300 px becomes 200 px. This assumes the layout gives the list
		// a fixed pixel height. With three or more, only the arrow is shown.
		if (historyAccounts != null && historyAccounts.size() > 0) {
			lastPhone = ((Account) historyAccounts.get(0)).getAccount();
			phoneEdit.setText(lastPhone);
			if (historyAccounts.size() != 1) {
				if (historyAccounts.size() == 2) {
					arrowImage.setVisibility(View.VISIBLE);
					ViewGroup.LayoutParams params = historyList.getLayoutParams();
					params.height = params.height * 2 / 3;
					historyList.setLayoutParams(params);
				} else {
					arrowImage.setVisibility(View.VISIBLE);
				}
			}
		}

		phoneEdit.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0
						&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					login();
				}
				return false;
			}
		});

		captchaLayout = (LinearLayout) findView(R.id.account_section_captcha_linearlayout);
		captchaLayout.setVisibility(View.GONE);
		captchaEdit = (EditText) findView(R.id.account_captcha_edittext);
		captchaEdit.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0
						&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
					login();
				return false;
			}
		});

		initSmartIcon();

		// Deferred through ThreadPools.post; focus and the keyboard go to the phone field only
		// when no history account filled it.
		ThreadPools.post(new Runnable() {
			@Override
			public void run() {
				if (TextUtils.isEmpty(phoneEdit.getText()))
					ViewUtils.focusAndShowKeyboard(phoneEdit);
			}
		});
	}

	private void initSmartIcon() {
		LinearLayout smartIconLayout = (LinearLayout) findView(R.id.account_smarticonlogin_linearlayout);
		SmartIconLoginGarnisher garnisher = new SmartIconLoginGarnisher(smartIconLayout);
		garnisher.showUcLoginDefault();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnHeaderBarBack:
			goBack();
			if (!app.getAccountManager().isLoggedIn())
				AccountComponent.getInstance()
						.onStateChanged(AccountStatus.UNLOGINED);
			break;
		case R.id.hideBtn:
			ActivityLauncher.launchBaseAccount(getActivity(), 1039);
			// Event name joined with backtick separators and the login source name from
			// LoginFacade.
			AccountComponent.getInstance().trackEvent("btn_signup`"+LoginFacade.getLoginSourceName()+"``");
			break;
		case R.id.account_ticket_login_linearlayout:
			collapseHistory();
			break;
		case R.id.account_ticketlogin_historylist_imageView:
			toggleHistory(v);
			break;
		case R.id.account_ticketlogin_login_button:
			login();
			break;
		}
	}

	final void login() {
		// Sign-in is tracked only while the captcha section is hidden and nobody is logged in, so
		// a retry typed with a captcha is not counted again.
		if(!captchaLayout.isShown()){
			if(!AccountComponent.getInstance().isLogined()){
				AccountComponent.getInstance().trackEvent("btn_signin`"+LoginFacade.getLoginSourceName()+"``");
			}
		}
		String phoneNum = phoneEdit.getText().toString().trim();
		if (StringUtils.isEmpty(phoneNum)) {
			DeviceUtils.showToast("请输入账号");
			return;
		}
		if (!AccountUtils.isValidPhone(phoneNum)) {
			DeviceUtils.showToast("手机号码不正确");
			return;
		}
		// A non-empty ticket stored for this exact phone number selects the ticket login; without
		// one the flow moves to the SMS page.
		final String ticket = StoreProvider.getUserSession().getTicket(phoneNum);
		if (StringUtils.isNotEmpty(ticket)) {
			String captcha = captchaEdit == null ? "" : captchaEdit.getText().toString();
			// The captcha is required only when its section is visible on screen; otherwise an
			// empty string is sent.
			if (captchaLayout.isShown() && StringUtils.isEmpty(captcha)) {
				DeviceUtils.showToast("请输入图形验证码！");
				return;
			}
			// The stored ticket travels as the access token and the captcha text as the avatar
			// URL; every other field is a fixed value.
			UserInfo2 userInfo = new UserInfo2();
			userInfo.setUserName(phoneNum);
			userInfo.setAvatarType(3);
			userInfo.setMale(true);
			userInfo.setAccessToken(ticket);
			userInfo.setVip(true);
			userInfo.setAvatarUrl(captcha);
			userInfo.setLevel(0);
			userInfo.setRemembered(false);
			AccountTasks.loginByUserInfo(userInfo, createLoginCallback());
			return;
		}
		boolean ifDisableSms = FlagStore.isFlag("disableSmsCode");
		if(ifDisableSms){
			DeviceUtils.showToast("很抱歉，手机号登录暂不可用");
			return;
		}
		// arg1 0 with the bare phone number as data; the code 139/140 branch below sends arg1 1
		// with JSON instead.
		FragmentArgs args = new FragmentArgs();
		args.arg1 = 0;
		args.data = phoneNum;
		if(ifDisableSms)
			ActivityLauncher.launchDialogAccountWithArgs(getActivity(), 1044, args);
		else
			ActivityLauncher.launchBaseAccountWithArgs(getActivity(), 1036, args);
	}

	private TaskListener createLoginCallback() {
		// The loading dialog is built when the callback is built, opened in onStart and closed in
		// onEnd.
		final SpinningDialog dialog = ViewUtils.createLoadingDialog(getActivity(), "正在轻松登录...");
		TaskListener listener = new TaskListener() {
			@Override
			public void onResult(Object params, Object result) {
				// params carries the ApiResult and result the UserInfo2 that was sent, whose user
				// name is reused below for the captcha and the SMS redirect.
				handleLoginResponse((ApiResult) params, (UserInfo2) result);
			}

			@Override
			public void onStart() {
				ViewUtils.openDialog(dialog);
			}

			@Override
			public void onEnd() {
				ViewUtils.closeDialog(dialog);
			}

			public void handleLoginResponse(ApiResult callResponse, UserInfo2 userInfo) {
				Logger.debug("zz ticket --response> response code = " + callResponse.getCode(), new Object[0]);
				// On success the pending account switch is cleared only when a login was started,
				// page 1033 opens, and LOGINED is sent only if the account manager reports a
				// logged-in user.
				if (callResponse != null && callResponse.isSuccess()) {
					DeviceUtils.showToastWithType("登录成功", ToastType.SUCCESS);
					if (LoginFacade.isLoginStarted())
						LoginFacade.setSwitchPending(false);
					ActivityLauncher.launchBaseAccount(getActivity(), 1033);
					if (app.getAccountManager().isLoggedIn())
						AccountComponent.getInstance()
								.onStateChanged(AccountStatus.LOGINED);
				} else {
					// Captcha helper bound to the captcha section and the phone number used for
					// this attempt.
					final CaptchaGarnisher captcha = new CaptchaGarnisher(captchaLayout, userInfo.getUserName(), LoginType.TicketLogin);
					// Code 13 asks for a captcha and code 12 reports a wrong one; both show the
					// captcha section through ThreadPools.post and differ only in the toast.
					if (callResponse.getCode() == 13
							|| callResponse.getCode() == 12) {
						ThreadPools.post(new Runnable() {
							@Override
							public void run() {
								captcha.show();
							}
						});
						if (callResponse.getCode() == 13)
							DeviceUtils.showToast("请输入验证码!");
						else
							DeviceUtils.showToast("验证码输入错误!");
					} else if (callResponse.getCode() == 139
							|| callResponse.getCode() == 140) {
						// For codes 139 and 140 the captcha is shown again only if its section is
						// already visible.
						if (captchaLayout.getVisibility() == View.VISIBLE) {
							ThreadPools.post(new Runnable() {
								@Override
								public void run() {
									captcha.show();
								}
							});
						}
						boolean ifDisableSms = FlagStore.isFlag("disableSmsCode");
						if(ifDisableSms){
							DeviceUtils.showToast("很抱歉，手机号登录暂不可用");
						} else {
							// Builds the data for the SMS page: the phone number with
							// isNeedCaptcha false. A JSONException is only printed, so the page
							// may still receive an incomplete object.
							JSONObject json = new JSONObject();
							try {
								json.put("phonenum", userInfo.getUserName());
								json.put("isNeedCaptcha", false);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							FragmentArgs args = new FragmentArgs();
							args.arg1 = 1;
							args.data = json.toString();
							if(ifDisableSms)
								ActivityLauncher.launchDialogAccountWithArgs(getActivity(), 1044, args);
							else
								ActivityLauncher.launchBaseAccountWithArgs(getActivity(), 1036, args);
							// The server message is shown after page 1036 has been launched.
							DeviceUtils.showToast(callResponse.getMessage());
						}
					} else if (callResponse.getCode() != 13) {
						DeviceUtils.showToast(callResponse != null? callResponse.getMessage(): "登录频繁!");
					} else {
						DeviceUtils.showToast(callResponse != null? callResponse.getMessage(): "服务器无响应!");
					}
					// Every failed reply, whatever its code, ends by sending UNLOGINED.
					AccountComponent.getInstance()
							.onStateChanged(AccountStatus.UNLOGINED);
				}						
			}
		};
		return listener;
	}

	private void toggleHistory(View view) {
		// Collapses when the flag says open and the list is visible, and expands when the flag
		// says closed and the list is gone; any other pairing changes nothing but the flag.
		if (historyExpanded && historyList.getVisibility() == View.VISIBLE) {
			updateArrowIcon(ArrowDirection.DOWN);
			historyList.setVisibility(View.GONE);
		} else if (!historyExpanded && historyList.getVisibility() == View.GONE) {
			updateArrowIcon(ArrowDirection.UP);
			historyList.setVisibility(View.VISIBLE);
			lastPhone = phoneEdit.getText().toString();
			final ArrayList history = new ArrayList();
			final List accounts = new ArrayList();
			// History is reloaded when missing or empty; picking a row clears it, so the next
			// expand reads the store again.
			if (historyAccounts == null || historyAccounts.size() == 0)
				historyAccounts = loadHistoryAccounts();
			Iterator iterator = historyAccounts.iterator();
			do {
				if (!iterator.hasNext())
					break;
				HashMap item = new HashMap();
				Account account = (Account) iterator.next();
				String name = account.getAccount();
				// Empty names and names containing "#" are skipped. Each kept row is a map with 1
				// for the account name, 2 for the game name and 3 for whether it equals the phone
				// field's text. history and accounts grow together, so one position indexes both.
				if (StringUtils.isNotEmpty(name) && !name.contains("#")) {
					accounts.add(account);
					item.put(1, account.getAccount());
					item.put(2, account.getGameName());
					if (lastPhone != null && lastPhone.equals(name))
						item.put(3, true);
					else
						item.put(3, false);
					history.add(item);
				}
			} while (true);
			historyAdapter = new LoginHistoryAdapter(getActivity(), viewTypes, history,
					new ResultListener() {
						@Override
						public void onComplete(Object actionType, Object params) {
							handleAction((Integer) actionType, params);
						}

						public void handleAction(Integer actionType, Object params) {
							switch (actionType.intValue()) {
							case 0:
								final int position = (Integer) params;
								String msg = String.format(
										"确定要删除账号%s?",
										new Object[] { (String) ((HashMap) history.get(position)).get(1) });
								// One MessageBox is created lazily and reused for later deletions.
								if (confirmDialog == null)
									confirmDialog = new MessageBox(getActivity());
								confirmDialog.setTitle("温馨提示");
								confirmDialog.setPositiveText("取消");
								confirmDialog.setNegativeText("确认");
								confirmDialog.setMessageWithColor(msg,
										msg.length(),
										app.getResources()
												.getColor(R.color.light_gray6));
								// Deletion runs only from onFirstButtonClick; the second button
								// does nothing.
								confirmDialog.setListener(new MessageBoxListener() {
									@Override
									public void onFirstButtonClick(boolean selfClose) {
										removeHistoryItem(history, position, accounts);
									}

									@Override
									public void onSecondButtonClick(boolean selfClose) {

									}
								});
								confirmDialog.showDialog(true, false);
								break;

							case 1:
								// Picking a row fills the phone field and closes the list here,
								// outside toggleHistory, so the flag, the cached history and the
								// arrow icon are updated by hand.
								int itemPos = (Integer) params;
								Account account = (Account) accounts
										.get(itemPos);
								phoneEdit.setText(account.getAccount());
								historyExpanded = !historyExpanded;
								historyList.setVisibility(View.GONE);
								historyAccounts = null;
								arrowImage.setImageDrawable(app.getResources()
										.getDrawable(
												R.drawable.account_img_arrow_down));
								break;

							default:
								break;
							}
						}
					});
			historyList.setAdapter(historyAdapter);
		}
		// The flag flips on every call, even when neither branch ran; this brings it back in line
		// with the list after collapseHistory hid the list but left the flag set.
		historyExpanded = !historyExpanded;
	}

	private void removeHistoryItem(ArrayList history, int selectedPosition, List accounts) {
		// The name is read from key 1 of the row. Both lists shrink only when the store reports a
		// record marked deleted, which keeps rows and accounts at matching positions.
		String name = ((HashMap) history.get(selectedPosition))
				.get(1).toString();
		if (removeAccount(name)) {
			history.remove(selectedPosition);
			Account account = (Account) accounts.remove(selectedPosition);
			name = account.getAccount();
			historyAdapter.setItems(history);
			historyAdapter.notifyDataSetChanged();
			if (history.size() <= 0 || history.size() >= 5)
				;
			if (AccountState.sessionKey.equals(name))
				;
		}
	}

	private ArrayList loadHistoryAccounts() {
		return StoreProvider.getUserSession().listAllAccounts();
	}

	private boolean removeAccount(String accountName) {
		AccountHistoryDao session = StoreProvider.getUserSession();
		Account account = new Account();
		account.setAccount(accountName);
		// Only the account name is set, so the store matches by name; a count above zero means at
		// least one record was marked.
		int resultCount = session.markDeleted(account);
		return resultCount > 0;
	}

	@Override
	public void goBack() {
		super.goBack();
		// After the base navigation, UNLOGINED is sent if no user is logged in.
		if (!app.getAccountManager().isLoggedIn())
			AccountComponent.getInstance()
					.onStateChanged(AccountStatus.UNLOGINED);
	}

	private void updateArrowIcon(ArrowDirection direction) {
		if (direction == ArrowDirection.UP)
			arrowImage.setImageDrawable(app.getResources().getDrawable(
					R.drawable.account_img_arrow_up));
		else if (direction == ArrowDirection.DOWN)
			arrowImage.setImageDrawable(app.getResources().getDrawable(
					R.drawable.account_img_arrow_down));
	}

	private void collapseHistory() {
		// Tapping the page body hides an open list and resets the arrow but leaves historyExpanded
		// unchanged.
		if (historyExpanded) {
			updateArrowIcon(ArrowDirection.DOWN);
			historyList.setVisibility(View.GONE);
		}
	}
	
	MessageBox confirmDialog;

	@Override
	public boolean shouldShowTitle() {
		// This page hides the shared title, unlike the password-change page.
		return false;
	}
}
