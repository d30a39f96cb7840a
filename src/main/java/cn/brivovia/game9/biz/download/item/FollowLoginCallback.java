/*
 * Finishes a follow that DownloadManagerAdapter.follow put behind a login prompt. On success it
 * calls follow again with the same entry and button, now logged in. On failure it re-enables the
 * button and puts back the follow label that follow had replaced with following.
 */
package cn.brivovia.game9.biz.download.item;

import cn.brivovia.game9.R;
import cn.brivovia.game9.biz.account.common.JsCallbackHandler;
import cn.brivovia.game9.biz.account.login2.LoginRequest;
import cn.brivovia.game9.biz.base.ui.ListViewItemButton;

import org.json.JSONObject;

class FollowLoginCallback extends JsCallbackHandler {
	final GameEntry item;
	final ListViewItemButton followButton;
	final DownloadManagerAdapter adapter;

	FollowLoginCallback(DownloadManagerAdapter adapter, LoginRequest request, GameEntry entry,
			ListViewItemButton follow) {
		super(request);
		this.adapter = adapter;
		item = entry;
		followButton = follow;
	}

	@Override
	public void handleResponse(boolean success, String errorMsg, JSONObject data) {
		if (success) {
			adapter.follow(item, followButton);
		} else {
			followButton.setEnabled(true);
			followButton.setText(followButton.getContext().getResources().getString(R.string.follow));
		}
	}
}
