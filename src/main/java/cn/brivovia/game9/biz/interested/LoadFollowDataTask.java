/*
 * Runs on the pool: reads the current account's follows, replaces the fragment's list under LOCK
 * if there are any, then posts LoadFollowDataDoneTask.
 */
package cn.brivovia.game9.biz.interested;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.download.impl.InterestedGameManager;
import cn.brivovia.game9.lib.thread.ThreadPools;

import java.util.List;

class LoadFollowDataTask implements Runnable {

	final InterestedGameFragment fragment;

	LoadFollowDataTask(InterestedGameFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		// get follow
		String uid = "" + BrivoViaClientApplication.getInstance().getAccountManager().getUcid();

		List r = InterestedGameManager.getInstance().getInterestedGames(uid);

		// An empty result leaves the previous list unchanged.
		if (r.size() > 0) {
			synchronized (InterestedGameFragment.LOCK) {
				fragment.interestedGames.clear();
				fragment.interestedGames.addAll(r);
			}
		}

		ThreadPools.post(new LoadFollowDataDoneTask(this));
	}

}
