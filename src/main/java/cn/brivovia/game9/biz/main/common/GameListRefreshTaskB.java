/*
 * Runnable posted after PACKAGE_UNINSTALLED clears an entry's flags; it calls notifyDataSetChanged
 * on the held adapter.
 */
package cn.brivovia.game9.biz.main.common;

import cn.brivovia.game9.biz.download.item.FollowAdapter;

final class GameListRefreshTaskB implements Runnable {
	
	final FollowAdapter adapter;
	
	GameListRefreshTaskB(FollowAdapter adapter){
		this.adapter = adapter;
	}

	@Override
	public void run() {
		adapter.notifyDataSetChanged();
	}
}
