/*
 * Runnable posted after logout; when it runs, it calls goBack on the page held by the callback.
 */
package cn.brivovia.game9.biz.account.pages;

class PageBackRunnable implements Runnable {

	final UserInfoRefreshCallback callback;
	PageBackRunnable(UserInfoRefreshCallback callback) {
		this.callback = callback;
	}
	@Override
	public void run() {
		callback.page.goBack();
	}

}
