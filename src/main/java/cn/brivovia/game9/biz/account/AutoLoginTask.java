/*
 * Runnable that performs the automatic login through LoginFacade on the thread pool, after
 * AccountComponent has already posted the LOGINING state.
 */
package cn.brivovia.game9.biz.account;

import cn.brivovia.game9.biz.account.login.LoginFacade;

/**
 * {@link AccountComponent#autoLogin()}调用此Task，执行自动登录
 */
class AutoLoginTask implements Runnable {

	final AccountComponent component;
	AutoLoginTask(AccountComponent component) {
		this.component = component;
	}
	@Override
	public void run() {
		LoginFacade.autoLogin();
	}
}
