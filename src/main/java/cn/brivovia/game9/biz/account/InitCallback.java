/*
 * Receives the result of InitCtrl's configuration init and turns it into account states on
 * AccountComponent. A success either reports INITED then UNLOGINED or, for an auto-login init with
 * no forced login window, starts autoLogin; a failure reports UNINITED and logs the result text.
 */
package cn.brivovia.game9.biz.account;

import cn.brivovia.game9.biz.account.common.AccountStatus;
import cn.brivovia.game9.biz.account.common.ResultCode;
import cn.brivovia.game9.biz.account.common.TaskListener;
import cn.brivovia.game9.biz.account.login.log.AccountLogger;
import cn.brivovia.game9.biz.account.login.pref.SdkPreference;

/**
 * 配置初始化的回调逻辑，调用{@link AccountComponent#createInitCallback(boolean)}方法
 * {@link AccountComponent#init()}和{@link AccountComponent#initAndAutoLogin()}会使用到这段逻辑
 */
class InitCallback implements TaskListener {
	
	final AccountComponent component;
	final boolean autoLogin;
	InitCallback(AccountComponent component, boolean autoLogin) {
		this.component = component;
		this.autoLogin = autoLogin;
	}
	@Override
	public void onResult(Object state, Object result) {
		// The listener contract passes plain Objects; the state must be a ResultCode and the
		// result a String, or the casts throw ClassCastException.
		handleResult((ResultCode) state, (String) result);
	}
	@Override
	public void onStart() { }
	@Override
	public void onEnd() { }
	public void handleResult(ResultCode state, String result) {
		// Result codes other than SUCC and FAIL match no case and change no state.
		switch (state) {
		case SUCC:
			// A forced login window overrides autoLogin, so even initAndAutoLogin ends at
			// UNLOGINED.
			if(SdkPreference.getForceShowLogin()) {// 强制每次都显示登录窗口
				component.onStateChanged(AccountStatus.INITED);
				component.onStateChanged(AccountStatus.UNLOGINED);
			} else {
			  // With auto login and no forced login, a successful init starts the auto login.
			  if(!autoLogin) {
				component.onStateChanged(AccountStatus.INITED);
				component.onStateChanged(AccountStatus.UNLOGINED);
			   } else {
				// This path posts no INITED; autoLogin posts LOGINING next.
				component.autoLogin();
			   }
			}
			break;
		case FAIL:
			// 初始化失败
			component.onStateChanged(AccountStatus.UNINITED);
			AccountLogger.info("AccountComponent", "getInitCallback", result);
			break;
		}
	}
}
