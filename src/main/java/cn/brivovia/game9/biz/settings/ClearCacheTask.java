package cn.brivovia.game9.biz.settings;

import cn.brivovia.game9.lib.thread.ThreadPools;

/**
 * Runs on a pool thread. It removes the search history, measures the cache directories and deletes
 * them, then posts the total with ThreadPools.post.
 */
class ClearCacheTask implements Runnable{
	final CommonSettingsFragment owner;

	ClearCacheTask(CommonSettingsFragment f){
		owner = f;
	}

	@Override
	public void run() {
		owner.app.getPrefs()
				.edit().remove("search_history").commit();
		long totalSize = owner.getCacheSize();
		owner.clearCache();
		ThreadPools.post(new ClearCacheResultTask(this,totalSize));
	}
}
