/*
 * Listener for one follow request, bound to the adapter, row button and entry that started it. Any
 * status change counts as success: the entry is marked followed, a dialog and a statistic are
 * produced, and the list is redrawn. Errors either go to the adapter's retry hook or put the
 * button back into its clickable state.
 */
package cn.brivovia.game9.biz.download.item;

import cn.brivovia.game9.R;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.account.request.AccountState;
import cn.brivovia.game9.biz.base.ui.ListViewItemButton;
import cn.brivovia.game9.biz.download.callback.StatusListener;
import cn.brivovia.game9.biz.stat.StatManager;
import cn.brivovia.game9.biz.util.FollowSuccessDialog;
import cn.brivovia.game9.model.parcel.game.base.AdStatInfo;

class FollowCallback implements StatusListener {
	final FollowAdapter adapter;
	final ListViewItemButton button;
	final GameEntry entry;

	FollowCallback(FollowAdapter adapter, ListViewItemButton button, GameEntry entry) {
		this.adapter = adapter;
		this.button = button;
		this.entry = entry;
	}

	@Override
	public void onStatusChanged(int code, String msg) {
		button.setText(R.string.followed);
		FollowSuccessDialog.show(button.getContext());
		entry.setFollowed(true);
		AdStatInfo stat = entry.getGameStat();
		if (stat != null) {
			// 预约成功
			StatManager.getInstance()
					.addStat("bookonlinegamesuccess",
							stat.position, stat.gameId, "");
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onError(int code, String msg) {
		// Only this code sets AccountState.networkReady and delegates to retryFollow, leaving the
		// button as follow() left it.
		if (code == 5000014) {
			AccountState.networkReady = true;
			adapter.retryFollow(entry, button);
		} else {
			button.setEnabled(true);
			BrivoViaClientApplication.getInstance().showAnimationsToast(BrivoViaClientApplication.getInstance().getString(R.string.follow_fail), null, 0, 0);
			button.setText(R.string.follow);
		}
	}
}
