/*
 * Receives the server's answer for one unfollow. On success it records a stat, removes the game
 * from the shared list under LOCK and posts UnfollowGameSuccessTask. On error it posts
 * UnfollowGameFailHideTask first.
 */
package cn.brivovia.game9.biz.interested;

import cn.brivovia.game9.biz.account.request.AccountState;
import cn.brivovia.game9.biz.download.callback.StatusListener;
import cn.brivovia.game9.biz.stat.StatManager;
import cn.brivovia.game9.lib.thread.ThreadPools;

class UnfollowGameStatusListener implements StatusListener{

	final UnfollowGameTask task;
	
	UnfollowGameStatusListener(UnfollowGameTask task){
		this.task = task;
	}
	
	@Override
	public void onStatusChanged(int errorcode, String msg) {
		StatManager.getInstance().addStat("btn_unbookonlinegame`wdgz`" + task.game.gameId + "`");

		// Clear data
		synchronized (InterestedGameFragment.LOCK) {
			// modify interesting UI
			task.fragment.interestedGames.remove(task.game);
		}

		ThreadPools.post(new UnfollowGameSuccessTask(this));
	}



	@Override
	public void onError(int errorcode, String msg) {
		ThreadPools.post(new UnfollowGameFailHideTask(this));

		// Code 5000014 sets networkReady and retries the same game; any other code shows a retry
		// toast.
		if (errorcode == 5000014) {
			AccountState.networkReady = true;
			task.fragment.unfollowGame(task.game);
		} else {
			task.fragment.app.showAnimationsToast("取消关注失败，请重试", null, 0, 0);
		}
	}

}
