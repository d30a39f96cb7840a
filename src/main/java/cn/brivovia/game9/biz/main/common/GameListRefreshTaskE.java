/*
 * Runnable posted after follow flags are applied to adapter items; it makes the list redraw those
 * rows.
 */
package cn.brivovia.game9.biz.main.common;

import cn.brivovia.game9.biz.download.item.FollowAdapter;

final class GameListRefreshTaskE implements Runnable {
	
	final FollowAdapter adapter;
	
	GameListRefreshTaskE(FollowAdapter adapter){
		this.adapter = adapter;
	}

	@Override
	public void run() {
		adapter.notifyDataSetChanged();
	}
}
