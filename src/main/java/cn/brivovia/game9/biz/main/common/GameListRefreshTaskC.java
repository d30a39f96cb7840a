/*
 * Runnable posted after an installing or extracting state is cleared; it makes the adapter rebuild
 * its visible rows.
 */
package cn.brivovia.game9.biz.main.common;

import cn.brivovia.game9.biz.download.item.FollowAdapter;

final class GameListRefreshTaskC implements Runnable {
	
	final FollowAdapter adapter;
	
	GameListRefreshTaskC(FollowAdapter adapter){
		this.adapter = adapter;
	}

	@Override
	public void run() {
		adapter.notifyDataSetChanged();
	}
}
