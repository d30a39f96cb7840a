/*
 * Hosts account screens as fragments picked by the integer "type" extra, and reports a pending
 * login result to LoginFacade when the activity is destroyed. onCreate and onNewIntent both go
 * through handleIntent, which shows the fragment under its type as both tag and back-stack name,
 * and marks a login already in progress as switch-pending. onBackPressed reads that back-stack
 * name to find and remove the top fragment. onDestroy calls reportLoginResult, which acts only on
 * that pending flag. needRecover is cleared on every resume and saved only when set since then
 * while the user is logged in.
 */
package cn.brivovia.game9.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.account.AccountComponent;
import cn.brivovia.game9.biz.account.common.FragmentArgs;
import cn.brivovia.game9.biz.account.common.ViewUtils;
import cn.brivovia.game9.biz.account.login.LoginFacade;
import cn.brivovia.game9.biz.account.login.log.AccountLogger;
import cn.brivovia.game9.biz.home.BaseFragment;
import cn.brivovia.game9.biz.home.BaseTabView;
import cn.brivovia.game9.module.log.Logger;

/**
 * 用户中心Activity基类
 * 
 */

public class BaseAccountActivity extends BaseStartupActivity {

	/**
	 * Bundle key that onSaveInstanceState writes as true; it is public and not final.
	 */
	public static String NEED_RECOVER_KEY = "key_save_need_recover";
	/**
	 * Set through setNeedRecover and cleared in onResume, so it reaches onSaveInstanceState only
	 * if set after the last resume.
	 */
	private boolean needRecover = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handleIntent(getIntent());
	}

	@Override
	public void onBackPressed() {
		FragmentManager fm = getSupportFragmentManager();

		// When the back stack holds 1 entry or less the activity finishes instead of switching to another fragment.
		if (fm.getBackStackEntryCount() <= 1) {
			finish();
		} else {
			// The top entry's name is the type string that showFragment used as both tag and
			// back-stack name, so the lookup finds the fragment on screen; an empty name leads
			// only to the keyboard being hidden.
			String tag = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName();

			if (!TextUtils.isEmpty(tag)) {
				Fragment prevFragment = fm.findFragmentByTag(tag);
				if (prevFragment instanceof BaseTabView) {
					BaseTabView tabView = (BaseTabView) prevFragment;
					// 不显示标题时直接关闭
					if (tabView.shouldShowTitle()) {
						replaceFragment(fm, prevFragment);
					} else {
						finish();
					}
				} else {
					replaceFragment(fm, prevFragment);
				}
			}
		}
		ViewUtils.hideKeyboard(getCurrentFocus());
	}

	/**
	 * Queues a pop of the top back-stack entry, then a separate transaction that removes the given
	 * fragment; the pop runs first.
	 */
	public void replaceFragment(FragmentManager fm, Fragment fragment) {
		fm.popBackStack();

		FragmentTransaction transaction = fm.beginTransaction();
		transaction.remove(fragment);
		transaction.commit();
	}

	@Override
	protected void onDestroy() {
		// The login result is reported before super.onDestroy, and any exception from super is
		// logged at debug level and swallowed.
		reportLoginResult();

		try {
			super.onDestroy();
		} catch (Exception e) {
			Logger.debug(e);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		if (intent != null) {
			handleIntent(intent);
		}
	}

	private void handleIntent(Intent intent) {
		if (intent != null) {
			setIntent(intent);

			// Type defaults to 0 when absent; the whole extras bundle becomes the fragment's
			// arguments, with its class loader set so its Parcelable values can be unmarshalled.
			int fragementType = intent.getIntExtra("type", 0);
			Bundle args = intent.getExtras();

			if (args != null) {
				args.setClassLoader(FragmentArgs.class.getClassLoader());
			}
			showFragment(fragementType, args);

			// A login that started before this intent is marked switch-pending, so
			// reportLoginResult() reports its result when this activity is destroyed.
			if (LoginFacade.isLoginStarted()) {
				LoginFacade.setSwitchPending(true);
			}
		}
	}

	/**
	 * 按类型显示Fragment，并加入回退栈
	 * 
	 * @param dialogId
	 * @param fragmentArgs
	 */
	private void showFragment(int dialogId, Bundle fragmentArgs) {
		Fragment fragment = null;
		// A fragment already registered under this type's tag is reused; otherwise the dialog
		// manager supplies one, and if neither exists nothing is shown.
		fragment = getSupportFragmentManager().findFragmentByTag(String.valueOf(dialogId));

		if (fragment == null) {
			fragment = getDialogManager().getFragment(dialogId, false);
		}
		if (fragment != null) {
			if (fragmentArgs != null) {
				if (fragment instanceof BaseFragment) {
					((BaseFragment) fragment).setBundleArguments(fragmentArgs);
				} else {
					fragment.setArguments(fragmentArgs);
				}
			}
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			// Example: type 3 gives tag and back-stack name "3", which onBackPressed later reads
			// back.
			transaction.replace(android.R.id.content, fragment, String.valueOf(dialogId));
			transaction.addToBackStack(String.valueOf(dialogId));
			transaction.commit();
		}
	}

	// 登录流程未结束时回调登录结果
	private void reportLoginResult() {
		// Success is reported only if the account manager says logged in and the AccountComponent
		// flag is not set.
		if (LoginFacade.isLoginStarted() && LoginFacade.isSwitchPending()) {
			AccountLogger.debug("login state callback...");
			LoginFacade.notifyLoginResult(BrivoViaClientApplication.getInstance().getAccountManager().isLoggedIn()
					&& !AccountComponent.getInstance().isFlagSet());
			LoginFacade.clearLogin();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		needRecover = false;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Logger.debug("onSaveInstanceState");
		// 已登录且需要恢复时记录标记
		if (needRecover && BrivoViaClientApplication.getInstance().getAccountManager().isLoggedIn()) {
			outState.putBoolean(NEED_RECOVER_KEY, true);
		}
	}

	public void setNeedRecover(boolean needRecover) {
		this.needRecover = needRecover;
	}
}
