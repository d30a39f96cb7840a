/*
 * Completion callback passed to AccountComponent.logout; onDone does not navigate directly but
 * posts a PageBackRunnable through ThreadPools.post to take the page back.
 */
package cn.brivovia.game9.biz.account.pages;

import cn.brivovia.game9.biz.account.common.SimpleCallback;
import cn.brivovia.game9.lib.thread.ThreadPools;

class UserInfoRefreshCallback implements SimpleCallback {

	final AccountManagerPage page;
	UserInfoRefreshCallback(AccountManagerPage page) {
		this.page = page;
	}

	@Override
	public void onDone() {
		ThreadPools.post(new PageBackRunnable(this));
	}

}
