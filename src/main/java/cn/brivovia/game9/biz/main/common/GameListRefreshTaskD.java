/*
 * Runnable posted when a silent install starts and sets state 5; it calls notifyDataSetChanged on
 * the adapter.
 */
package cn.brivovia.game9.biz.main.common;

import cn.brivovia.game9.biz.download.item.FollowAdapter;

final class GameListRefreshTaskD implements Runnable {
	
	final FollowAdapter adapter;
	
	GameListRefreshTaskD(FollowAdapter adapter){
		this.adapter = adapter;
	}

	@Override
	public void run() {
		adapter.notifyDataSetChanged();
	}
}
