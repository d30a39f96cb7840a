/*
 * Runs a logout on the thread pool: it clears local user data, logs out the account manager,
 * closes the loading dialog that AccountComponent opened and then calls the optional callback.
 */
package cn.brivovia.game9.biz.account;

import android.content.Context;

import cn.brivovia.game9.biz.account.common.SimpleCallback;
import cn.brivovia.game9.biz.account.common.ViewUtils;
import cn.brivovia.game9.biz.base.ui.SpinningDialog;

/**
 * {@link AccountComponent#logout(Context, SimpleCallback)}调用此Task，执行登出
 *
 */
class LogoutTask implements Runnable {

	final AccountComponent component;
	final Context context;
	final SpinningDialog dialog;
	final SimpleCallback callback;
	
	LogoutTask(AccountComponent component, Context context, SpinningDialog alertDialog, SimpleCallback logoutCallback) {
		this.component = component;
		this.context = context;
		this.dialog = alertDialog;
		this.callback = logoutCallback;
	}
	@Override
	public void run() {
		component.clearUserData(context);

		// User data is cleared before the account manager logs out.
		component.app.getAccountManager().logout();
		
		// The dialog is closed before the callback runs, so the callback sees it already closed.
		ViewUtils.closeDialog(dialog);
		
		// The callback is optional and skipped when null; it runs on the pool thread, not the
		// thread that called logout.
		if (callback != null) {
			callback.onDone();
		}
	}
}
