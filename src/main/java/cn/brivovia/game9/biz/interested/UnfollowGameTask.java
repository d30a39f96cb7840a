/*
 * Unfollows one game on the pool and picks a path from the account state. The three paths are: a
 * server request that UnfollowGameStatusListener finishes, a login prompt whose callback retries
 * this game, or a local unfollow that changes the shared list directly.
 */
package cn.brivovia.game9.biz.interested;

import cn.brivovia.game9.biz.account.AccountComponent;
import cn.brivovia.game9.biz.account.login2.LoginRequest;
import cn.brivovia.game9.biz.download.impl.InterestedGameManager;
import cn.brivovia.game9.biz.stat.StatManager;
import cn.brivovia.game9.lib.thread.ThreadPools;
import cn.brivovia.game9.model.pojo.InterestedGame;

class UnfollowGameTask implements Runnable {

	final InterestedGameFragment fragment;
	final InterestedGame game;
	
	UnfollowGameTask(InterestedGameFragment fragment, InterestedGame game){
		this.fragment = fragment;
		this.game = game;
	}
	@Override
	public void run() {

		// Logged in with the flag clear: shows a spinner and sends the server request for this
		// game.
		if (AccountComponent.getInstance().isLogined() && !AccountComponent.getInstance().isFlagSet()) {
			fragment.showProgress("删除中...");
			InterestedGameManager.getInstance().checkFollowOnServer(fragment.app, game.gameId, game.packageName,
					true, new UnfollowGameStatusListener(this));
		} else if (AccountComponent.getInstance().isLogined() && AccountComponent.getInstance().isFlagSet()) {

			// Logged in with the flag set: hides the spinner and asks the user to log in;
			// UnfollowGameLoginCallback retries this game after a successful login.
			ThreadPools.post(new HideProgressForGameTask(this));

			LoginRequest request = new LoginRequest(1);
			request.setActionName("登录");
			request.setToken("登录后才能进行取消关注的操作哦~");
			request.setPassword("floatview");

			AccountComponent.getInstance().pullLogin(
					new UnfollowGameLoginCallback(this, request));
		} else {
			// Not logged in: the done task is posted first, then the game is unfollowed locally, a
			// stat recorded, and the game removed from the list under LOCK.
			ThreadPools.post(new UnfollowGameDoneTask(this));

			InterestedGameManager.getInstance().followGameAndNotify(fragment.app, game.gameId, game.packageName, true);
			StatManager.getInstance().addStat("btn_unbookonlinegame`wdgz`" + game.gameId + "`");

			//UI need update when unfollow success 
			synchronized (InterestedGameFragment.LOCK) {
				// modify interesting UI
				fragment.interestedGames.remove(game);
				ThreadPools.post(new InterestedNotifyTask(this));
			}
		}

	}

}
