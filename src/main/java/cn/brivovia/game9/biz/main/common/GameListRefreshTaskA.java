/*
 * Runnable posted after a PACKAGE_INSTALLED event that selects an entry; it tells the adapter to
 * redraw.
 */
package cn.brivovia.game9.biz.main.common;

import cn.brivovia.game9.biz.download.item.FollowAdapter;

final class GameListRefreshTaskA implements Runnable{
	
	final FollowAdapter adapter;
	
	GameListRefreshTaskA(FollowAdapter adapter){
		this.adapter = adapter;
	}

	@Override
	public void run() {
		adapter.notifyDataSetChanged();
	}
}
