/*
 * Receives the server's answer for a batch unfollow. On success it records one stat per game,
 * removes the games from the shared list under LOCK and posts UnfollowAllSuccessTask. On error it
 * posts UnfollowAllFailTask and then either retries or shows a failure toast.
 */
package cn.brivovia.game9.biz.interested;

import cn.brivovia.game9.biz.account.request.AccountState;
import cn.brivovia.game9.biz.download.callback.StatusListener;
import cn.brivovia.game9.biz.stat.StatManager;
import cn.brivovia.game9.lib.thread.ThreadPools;
import cn.brivovia.game9.model.pojo.InterestedGame;

import java.util.ArrayList;

class UnfollowAllStatusListener implements StatusListener {

	/**
	 * The games captured from the checked rows when UnfollowAllTask ran; the same list is used for
	 * the stats and for removal.
	 */
	final ArrayList gamesToRemove;
	final UnfollowAllTask task;

	UnfollowAllStatusListener(UnfollowAllTask task, ArrayList gamesToRemove) {
		this.task = task;
		this.gamesToRemove = gamesToRemove;
	}

	@Override
	public void onStatusChanged(int id, String s) {
		for (InterestedGame collectionItem : (ArrayList<InterestedGame>) gamesToRemove) {
			StatManager.getInstance().addStat("btn_unbookonlinegame`wdgz`" + collectionItem.gameId + "`");
		}

		// Clear data
		synchronized (InterestedGameFragment.LOCK) {
			// modify interesting UI
			task.fragment.interestedGames.removeAll(gamesToRemove);
		}

		ThreadPools.post(new UnfollowAllSuccessTask(this));
	}

	@Override
	public void onError(int errorcode, String msg) {
		ThreadPools.post(new UnfollowAllFailTask(this));

		// Error code 5000014 sets networkReady and runs unfollowAll again, which rereads the
		// current checks; any other code shows a retry toast.
		if (errorcode == 5000014) {
			AccountState.networkReady = true;
			task.fragment.unfollowAll();
		} else {
			task.fragment.app.showAnimationsToast("取消关注失败，请重试", null, 0, 0);
		}
	}

}
