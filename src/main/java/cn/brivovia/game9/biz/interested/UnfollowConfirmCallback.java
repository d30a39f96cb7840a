/*
 * Listener for the confirm dialog: its second button unfollows the captured game, or the checked
 * rows when no game was captured; its first button does nothing.
 */
package cn.brivovia.game9.biz.interested;

import cn.brivovia.game9.biz.base.ui.MessageBoxListener;
import cn.brivovia.game9.model.pojo.InterestedGame;

class UnfollowConfirmCallback implements MessageBoxListener {

	final InterestedGameFragment fragment;

	UnfollowConfirmCallback(InterestedGameFragment fragment, InterestedGame unfollow) {
		this.fragment = fragment;
		this.game = unfollow;
	}

	final InterestedGame game;

	@Override
	public void onSecondButtonClick(boolean isChecked) {
		if (game != null) {
			fragment.unfollowGame(game);
		} else {
			fragment.unfollowAll();
		}
	}

	@Override
	public void onFirstButtonClick(boolean isChecked) {
	}

}
