/*
 * A two-button message box: the first button toggles the fragment's follow state and the second
 * does nothing.
 */
package cn.brivovia.game9.biz.webpage;

import cn.brivovia.game9.biz.base.ui.MessageBoxListener;

class TabScrollListener implements MessageBoxListener {
	final GameDetailFragment fragment;

	TabScrollListener(GameDetailFragment gamedetailfragment) {
		fragment = gamedetailfragment;
	}

	@Override
	public void onFirstButtonClick(boolean flag) {
		fragment.toggleFollow();
	}

	@Override
	public void onSecondButtonClick(boolean flag) {

	}
}
