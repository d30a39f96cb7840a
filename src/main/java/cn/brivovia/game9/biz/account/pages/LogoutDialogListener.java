/*
 * Links the logout MessageBox to AccountManagerPage: the first (confirm) button calls page.logout,
 * and the second button does nothing.
 */
package cn.brivovia.game9.biz.account.pages;

import cn.brivovia.game9.biz.base.ui.MessageBoxListener;

class LogoutDialogListener implements MessageBoxListener {

	final AccountManagerPage page;
	LogoutDialogListener(AccountManagerPage page) {
		this.page = page;
	}

	@Override
	public void onSecondButtonClick(boolean isChecked) {
	}

	@Override
	public void onFirstButtonClick(boolean isChecked) {
		page.logout();
	}

}
