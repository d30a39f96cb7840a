/*
 * Handles the buttons of the dialog opened by SearchPage.showClearHistoryDialog. The second button
 * empties the history list and resizes it. Both buttons return focus to the search box and show
 * the soft keyboard.
 */
package cn.brivovia.game9.biz.search;

import cn.brivovia.game9.biz.base.ui.MessageBoxListener;
import cn.brivovia.game9.lib.util.IoUtils;

class ClearHistoryListener implements MessageBoxListener {

	final SearchPage searchPage;
	
	ClearHistoryListener(SearchPage searchPage) {
		this.searchPage = searchPage;
	}
	
	@Override
	public void onSecondButtonClick(boolean checkChanged) {
		searchPage.historyAdapter.clearHistory();
		searchPage.historyList.setListViewHeightBasedOnChildren();
		searchPage.searchEdit.requestFocus();
		IoUtils.showSoftInput(searchPage.app);
	}

	@Override
	public void onFirstButtonClick(boolean checkChanged) {
		searchPage.searchEdit.requestFocus();
		IoUtils.showSoftInput(searchPage.app);
	}

}
