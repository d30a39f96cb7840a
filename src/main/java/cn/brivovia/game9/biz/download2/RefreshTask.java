/*
 * Reloads the download list for a DownloadManagerFragment. It loads the GameEntry list through
 * DownloadActionHelper, rebuilds the fragment's downloadItems map keyed by game id and package
 * name, and posts MY_GAMES_DOWNLOAD_APP_COUNT. It then posts SetAdapterTask when there are
 * entries, or ShowEmptyTask when there are none.
 */
package cn.brivovia.game9.biz.download2;

import cn.brivovia.game9.biz.download.item.GameEntry;
import cn.brivovia.game9.biz.util.GameUtil;
import cn.brivovia.game9.lib.thread.ThreadPools;
import cn.brivovia.game9.module.download.DownloadActionHelper;
import cn.brivovia.game9.module.message.EventType;

import java.util.HashMap;
import java.util.List;

class RefreshTask implements Runnable {
	final DownloadManagerFragment fragment;

	RefreshTask(DownloadManagerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		List<GameEntry> gameList;
		fragment.downloadItems = null;
        gameList = DownloadActionHelper.loadDownloadItems(fragment.downloadItems);

		fragment.downloadItems = new HashMap<String, GameEntry>();
		for (GameEntry entry : gameList) {
			// Entries that share the same id-and-package key overwrite each other in the map,
			// while the list passed on keeps them all.
			fragment.downloadItems.put(GameUtil.joinIdAndText(entry.getGameId(), entry.getPackageName()), entry);
		}

		fragment.eventCenter.post(EventType.MY_GAMES_DOWNLOAD_APP_COUNT, gameList.size(), 3);

		if (gameList.size() > 0)
		    ThreadPools.post(new SetAdapterTask(this, gameList));
		else {
		    ThreadPools.post(new ShowEmptyTask(this));
		}
	}
}
