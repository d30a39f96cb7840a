/*
 * Shows the logged-in user's profile (id, avatar, nickname, level, VIP state) and sends each row's
 * tap to an account screen, a browser page, the avatar crop activity, an account-switch login or a
 * logout dialog. onViewCreated either starts a login or builds the views, and refreshUserInfo
 * fills them from the account manager on first build and on every GET_USER_INFO_COMPLETE message.
 * The cropPending flag ties onClick, onSaveInstanceState and onResume together so user info
 * survives recreation while the crop activity is in front. Logout runs through
 * LogoutDialogListener, then UserInfoRefreshCallback and PageBackRunnable, which finally call
 * goBack.
 */
package cn.brivovia.game9.biz.account.pages;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.brivovia.game9.R;
import cn.brivovia.game9.activity.BaseAccountActivity;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.account.common.AccountStatus;
import cn.brivovia.game9.biz.account.login.LoginFacade;
import cn.brivovia.game9.biz.account.login2.LoginRequest;
import cn.brivovia.game9.biz.account.AccountComponent;
import cn.brivovia.game9.biz.base.ui.MessageBox;
import cn.brivovia.game9.biz.crop.CropDialogActivity;
import cn.brivovia.game9.biz.home.ActivityLauncher;
import cn.brivovia.game9.biz.home.BaseTabView;
import cn.brivovia.game9.biz.stat.StatManager;
import cn.brivovia.game9.biz.util.GameUtil;
import cn.brivovia.game9.model.parcel.usercenter.UserCenterInfo;
import cn.brivovia.game9.module.image.ImageLoader;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.module.message.EventType;
import cn.brivovia.game9.module.message.Message2;
import cn.brivovia.game9.module.message.MessageListener;

public class AccountManagerPage extends BaseTabView implements OnClickListener, MessageListener {

	/**
	 * These view fields are assigned only in initViews, so they stay null on the path where
	 * onViewCreated starts a login instead of building the views.
	 */
	private ImageView avatarImage;
	private TextView ucidText;
	private TextView nicknameText;
	private TextView levelText;
	private TextView vipText;
	private TextView logoutButton;

	@Override
	public boolean shouldShowTitle() {
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// rootView is inflated only once and then reused, so a later onCreateView on the same
		// instance keeps the existing view tree.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.account_manager_page, container, false);
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Paired with the removal in unregisterEvents; without this registration onMessage would
		// never refresh the fields.
		eventCenter.addListener(EventType.GET_USER_INFO_COMPLETE, this);

		// Carries the saved login flag so that a recreated page skips the login call below even
		// when the account manager reports no login.
		boolean loggedIn = false; // 恢复数据时处理登录操作
		// keyNeedRecover is written only by onSaveInstanceState while cropPending is set, so after
		// an ordinary save this block is skipped.
		if (savedInstanceState != null && savedInstanceState.getBoolean(keyNeedRecover, false)) {
			loggedIn = savedInstanceState.getBoolean(keyLoginState, false);
			Logger.debug("AccountManagerPage recreate#onCreate");

			UserCenterInfo info = (UserCenterInfo) savedInstanceState.getParcelable(keyUserInfo);
			// The saved info is restored only when the account manager holds none, so existing
			// in-memory info is not replaced.
			if (BrivoViaClientApplication.getInstance().getAccountManager().getUserCenterInfo() == null) {
				BrivoViaClientApplication.getInstance().getAccountManager().setUserCenterInfo(info);
				Logger.debug("AccountManagerPage recreate#setUserCenterInfo");
			}
		}

		// With no login from either source, login is started and the views stay unbuilt; otherwise
		// the views are built and filled.
		if (!app.getAccountManager().isLoggedIn() && !loggedIn) {
			AccountComponent.getInstance().login();
		} else {
			initViews();
		}
		
		// When a login has already started, LoginFacade is told that a switch is pending.
		if(LoginFacade.isLoginStarted()) {
		    LoginFacade.setSwitchPending(true);
		}
	}
	
	@Override
    protected void unregisterEvents() {
         super.unregisterEvents();
         eventCenter.removeListener(EventType.GET_USER_INFO_COMPLETE, this);
    }

	/**
	 * Set when the crop activity is launched and cleared in onResume, so it is true only while
	 * this page is off-screen for the crop.
	 */
	private boolean cropPending = false;
	/**
	 * Bundle keys shared by onSaveInstanceState, which writes them, and onViewCreated, which reads
	 * them back.
	 */
	private static String keyNeedRecover = "key_save_need_recover";
	private static String keyUserInfo = "key_save_user_info";
	private static String keyLoginState = "key_save_login_state";
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Extra state is written only during a pending crop with a logged-in user; in every other
		// case only the base class saves.
		if (cropPending && BrivoViaClientApplication.getInstance().getAccountManager().isLoggedIn()) {
            Logger.debug("onSaveInstanceState");
			outState.putBoolean(keyNeedRecover, true);
			outState.putBoolean(keyLoginState, true);
			UserCenterInfo info = BrivoViaClientApplication.getInstance().getAccountManager().getUserCenterInfo();
			// With no user info the method returns here, before the parcelable and before
			// super.onSaveInstanceState, leaving only the two flags in outState.
			if (info == null) {
				return;
			}

			outState.putParcelable(keyUserInfo, info);
		}
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    // Coming back to the page ends the crop window, so later saves stop storing recovery data.
	    cropPending = false;
	}

	private void initViews() {
		// Sets the header title, hides hideBtn and gives every row one shared click listener;
		// onClick tells the rows apart by view id.
		TextView title = (TextView) findView(R.id.tvHeaderBarTitle);
		title.setText(getActivity().getString(R.string.user_info));
		findView(R.id.hideBtn).setVisibility(View.GONE);
		findView(R.id.btnHeaderBarBack).setOnClickListener(this);
		findView(R.id.btn_avatar).setOnClickListener(this);
		findView(R.id.btn_nickname).setOnClickListener(this);
		findView(R.id.btn_lv).setOnClickListener(this);
		findView(R.id.btn_vip).setOnClickListener(this);
		findView(R.id.btn_modify_password).setOnClickListener(this);
		findView(R.id.btn_account_switch).setOnClickListener(this);

		avatarImage = (ImageView) findView(R.id.img_avatar);
		ucidText = (TextView) findView(R.id.tv_ucid);
		logoutButton = (TextView) findView(R.id.btn_logout);
		nicknameText = (TextView) findView(R.id.tv_nickname);
		levelText = (TextView) findView(R.id.tv_lv);
		vipText = (TextView) findView(R.id.tv_vip);

		logoutButton.setOnClickListener(this);
		avatarImage.setOnClickListener(this);
		
		refreshUserInfo();
	}

	/**
	 * Does nothing unless a user is logged in and user info is present.
	 */
	private void refreshUserInfo() {
		if (app.getAccountManager().isLoggedIn()) {
			UserCenterInfo info = app.getAccountManager().getUserCenterInfo();
			if (info != null) {
				ucidText.setText(String.valueOf(app.getAccountManager().getUcid()));

				String avatarUrl = info.userInfo.getUserAvatarUrl();
                // The same dimension is used for both width and height, giving a square load; an
                // empty URL skips loading and shows the default icon directly.
                int size = BrivoViaClientApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.user_avatar_scale);
                if (TextUtils.isEmpty(avatarUrl)) {
                    avatarImage.setImageResource(R.drawable.profiles_icon_default);
                } else {
                    ImageLoader.loadImage(avatarImage, avatarUrl,
                            size, size, 0.0F, R.drawable.profiles_icon_default);
                }

				nicknameText.setText(info.userInfo.userName);
				levelText.setText(info.userLevelInfo.levelName);
				// A missing member record and status 0 both give the fixed fallback label; for
				// example status 1 with grade 3 shows "VIP 3".
				if (info.userMemberInfo != null && info.userMemberInfo.status != 0) {
					vipText.setText("VIP " + info.userMemberInfo.grade);
				}else {
					vipText.setText("未开通");
				}
				
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// UNLOGINED is reported to AccountComponent after goBack, and only when no user is logged
		// in.
		case R.id.btnHeaderBarBack:
		    goBack();		    
			if (!app.getAccountManager().isLoggedIn()) {
				AccountComponent.getInstance().onStateChanged(AccountStatus.UNLOGINED);
			}

			break;
		case R.id.btn_avatar: {
			// After the crop activity starts, cropPending and the host activity's recover flag are
			// set so that state saved while it is in front can be restored.
			Intent intent = new Intent(getActivity(), CropDialogActivity.class);
            startActivity(intent);
            cropPending = true;
	           
            
            FragmentActivity activity = getActivity();
            if(activity != null && activity instanceof BaseAccountActivity) {
            	((BaseAccountActivity)activity).setNeedRecover(true);
            }
            
            StatManager.getInstance().addStat("btn_photo`grzl_tx``");
			break;
		}
		case R.id.btn_nickname: {
			// Launches a base account screen through ActivityLauncher with code 1063; the password
			// row does the same with code 1034.
			ActivityLauncher.launchBaseAccount(getActivity(), 1063);
			StatManager.getInstance().addStat("btn_name`grzl_nc``");
			break;
		}
		case R.id.btn_lv: {
		    // switchToPage failures are logged and swallowed, so the stat below is still recorded
		    // and the click does not throw.
		    try {
		        GameUtil.switchToPage("browser", null, "/user/task/privilege.html");
		    } catch (Exception e) {
		        Logger.error("AccountManagerPage#AccountManagerPage onClick btn_lv cause exception: " + e.toString());
		    }
			
			StatManager.getInstance().addStat("detail_grade`grzl_djtq``");
			break;
        }
        case R.id.btn_vip: {
            try {
                GameUtil.switchToPage("browser", null, getString(R.string.vip_url));
            } catch (Exception e) {
                Logger.error("AccountManagerPage#AccountManagerPage onClick btn_vip cause exception: " + e.toString());
            }
            
            StatManager.getInstance().addStat("btn_vip`grzl_jyhy``");
            break;
        }

		case R.id.btn_modify_password: {
			ActivityLauncher.launchBaseAccount(getActivity(), 1034);
			StatManager.getInstance().addStat("btn_password`grzl_xgmm``");
			break;
		}

		case R.id.btn_account_switch: {
			// 打开slide login界面
			
			LoginRequest request = new LoginRequest(1);
			// Builds a type-1 request with the change-account action name and a fixed password
			// value, then hands it to pullLogin inside an AccountSwitchCallback that holds this
			// page.
			request.setActionName(getActivity().getString(R.string.change_account));
			request.setPassword("slidepage");
			
			AccountSwitchCallback callback = new AccountSwitchCallback(this, request);
			AccountComponent.getInstance().pullLogin(callback);
			
			// The tracked string embeds the current ucid through %d; for example ucid 42 gives
			// btn_changeaccount`grzx`42``.
			AccountComponent.getInstance().trackEvent(
					String.format("btn_changeaccount`grzx`%d``", app.getAccountManager().getUcid()));
			
			break;
		}
		case R.id.btn_logout: {
			// Confirm/cancel dialog tagged EXIT; LogoutDialogListener calls logout only for the
			// first button, and cancel does nothing.
			MessageBox dlg = new MessageBox(getActivity());
			dlg.setTitle(app.getString(R.string.logout));
			dlg.setMessageTag("EXIT");
			dlg.setPositiveText(app.getString(R.string.confirm));
			dlg.setNegativeText(app.getString(R.string.cancel));
			dlg.setMessage(app.getString(R.string.logout_message));
			dlg.setListener(new LogoutDialogListener(this));
			dlg.showDialog(true, false);
			
			StatManager.getInstance().addStat("btn_signout`grzl_tcdl``");
			
			break;
		}

		default:
			break;

		}
	}
    

	
	/**
	 * Package-private so LogoutDialogListener can call it; when AccountComponent reports the
	 * logout done, UserInfoRefreshCallback posts PageBackRunnable to leave this page.
	 */
	final void logout() {
		AccountComponent.getInstance().logout(getActivity(), new UserInfoRefreshCallback(this));
	}
	
	
	
	@Override
    public void goBack() {
        super.goBack();
    }

    @Override
	public void onMessage(Message2 msg) {
        // Messages that arrive after the page is detached are ignored, so the views are not
        // touched without a host activity.
        if(isAdded()) {
           switch(msg.type ) {
             case GET_USER_INFO_COMPLETE:
                 refreshUserInfo();
                 break;
           }
        }
	}


}
