/*
 * Runnable posted after the upgrade pending check on itemMap; it calls notifyDataSetChanged on the
 * held adapter.
 */
package cn.brivovia.game9.biz.main.common;

import cn.brivovia.game9.biz.download.item.FollowAdapter;

final class GameListRefreshTaskF implements Runnable {
	
	final FollowAdapter adapter;
	
	GameListRefreshTaskF(FollowAdapter adapter){
		this.adapter = adapter;
	}

	@Override
	public void run() {
		adapter.notifyDataSetChanged();
	}
}
