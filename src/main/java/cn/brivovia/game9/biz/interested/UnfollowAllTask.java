/*
 * Unfollows the checked rows as one batch, on the pool. It first turns the checked positions into
 * games, then picks a path from the account state. The three paths are: a server request whose
 * listener finishes the job, a login prompt whose callback restarts the batch, or a local unfollow
 * of each game followed by the same success task the server path uses.
 */
package cn.brivovia.game9.biz.interested;

import cn.brivovia.game9.biz.account.AccountComponent;
import cn.brivovia.game9.biz.account.login2.LoginRequest;
import cn.brivovia.game9.biz.download.impl.InterestedGameManager;
import cn.brivovia.game9.biz.stat.StatManager;
import cn.brivovia.game9.lib.thread.ThreadPools;
import cn.brivovia.game9.model.pojo.InterestedGame;

import java.util.ArrayList;
import java.util.List;

class UnfollowAllTask implements Runnable {

	final InterestedGameFragment fragment;

	UnfollowAllTask(InterestedGameFragment fragment) {
		this.fragment = fragment;
	}

	// 调用接口取消关注
	@Override
	public void run() {
		List selectedPositions = fragment.selectionManager.getCheckedPositions();
		final ArrayList unfollowGames = new ArrayList();
		for (Integer pos : (List<Integer>) selectedPositions) {
			unfollowGames.add(fragment.adapter.getGame(pos.intValue()));
		}

		// Logged in with the flag clear: shows a spinner and sends the whole batch to the server.
		if (AccountComponent.getInstance().isLogined() && !AccountComponent.getInstance().isFlagSet()) {
			fragment.showProgress("删除中...");
			InterestedGameManager.getInstance().checkFollowListOnServer(fragment.app, unfollowGames, true,
					new UnfollowAllStatusListener(this, unfollowGames));
		} else if (AccountComponent.getInstance().isLogined() && AccountComponent.getInstance().isFlagSet()) {

			// Logged in with the flag set: hides the spinner and asks the user to log in;
			// UnfollowAllLoginCallback restarts the batch after a successful login.
			ThreadPools.post(new HideProgressTask(this));

			LoginRequest request = new LoginRequest(1);
			request.setActionName("登录");
			request.setToken("登录后才能进行取消关注的操作哦~");
			request.setPassword("floatview");

			AccountComponent.getInstance().pullLogin(
					new UnfollowAllLoginCallback(this, request));
		} else {
			// Not logged in: each game is unfollowed locally and a stat recorded, then all of them
			// are removed from the shared list under LOCK.
			ThreadPools.post(new HideProgressOnUnfollowTask(this));

			for (InterestedGame game : (ArrayList<InterestedGame>) unfollowGames) {
				InterestedGameManager.getInstance().followGameAndNotify(fragment.app, game.gameId, game.packageName, true);
				StatManager.getInstance().addStat("btn_unbookonlinegame`wdgz`" + game.gameId + "`");
			}
			synchronized (InterestedGameFragment.LOCK) {
				fragment.interestedGames.removeAll(unfollowGames);
			}
			// As after the server path: the list is redrawn, edit mode left and the toast shown.
			ThreadPools.post(new UnfollowAllSuccessTask(new UnfollowAllStatusListener(this, unfollowGames)));
		}
	}

}
