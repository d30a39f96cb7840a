/*
 * Applies download, install and progress events to the GameEntry rows of a FollowAdapter. Each
 * entry point builds a key from game id and package name with GameUtil.joinIdAndText, finds the
 * entry in the caller's map and changes its DownloadRecord, then looks for the row's holder among
 * the list view's visible children. A visible row gets a targeted refresh task, while an
 * off-screen or missing row falls back to a full notify. All view work is posted through
 * ThreadPools as Runnables, and because those tasks change views they must run on the UI thread.
 */
package cn.brivovia.game9.biz.download.item;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;

import cn.brivovia.game9.biz.main.gamelist.GameListAdapter;
import cn.brivovia.game9.biz.util.GameUtil;
import cn.brivovia.game9.lib.thread.ThreadPools;
import cn.brivovia.game9.model.pojo.DownloadEventData;
import cn.brivovia.game9.model.pojo.DownloadRecord;
import cn.brivovia.game9.model.pojo.InstalledGameInfo;

import java.util.Map;

public class ListItemUpdater {
	/**
	 * Returns false for null info; otherwise updateItem marks the entry's record with state 3 and
	 * error state 100.
	 */
	public static boolean updateInstalled(InstalledGameInfo installedGameInfo, Map data, FollowAdapter adapter,
			AbsListView listView, Context ctx) {
		return installedGameInfo == null ? false
				: updateItem(installedGameInfo, data, adapter, listView, ctx, installedGameInfo.gameId,
						installedGameInfo.packageName);
	}

	/**
	 * obj must be a DownloadRecord; any other type throws ClassCastException.
	 */
	public static boolean updateRecord(Object obj, Map data, FollowAdapter adapter, AbsListView listView, Context ctx) {
		if (obj == null) {
			// Just ignore!
			return false;
		}
		DownloadRecord record = (DownloadRecord) obj;
		return updateItem(record, data, adapter, listView, ctx, record.gameId, record.pkgName);
	}

	/**
	 * The key comes from the bundle's gameId and pkgName values; updateItem stores the whole
	 * bundle as the entry's extras.
	 */
	public static boolean updateFromBundle(Bundle bundle, Map data, FollowAdapter adapter, AbsListView listView,
			Context ctx) {
		return bundle == null ? false : updateItem(bundle, data, adapter, listView, ctx, bundle
				.getInt("gameId"), bundle.getString("pkgName"));
	}

	/**
	 * The key and the states come from the event's nested downloadRecord; the byte counts and the
	 * speed come from the event itself.
	 */
	public static boolean updateFromEvent(DownloadEventData eventdata, Map data, FollowAdapter adapter,
			AbsListView listView, Context ctx) {
		return eventdata == null ? false : updateItem(eventdata, data, adapter, listView, ctx,
				eventdata.downloadRecord.gameId, eventdata.downloadRecord.pkgName);
	}

	/**
	 * Returns true only when a visible row was found and refresh tasks were posted; false means
	 * nothing matched or only a full notify was queued.
	 */
	public static boolean updateItem(Object obj, Map data, FollowAdapter adapter, AbsListView listView, Context ctx,
			int gameId, String pkgName) {
		boolean isRecord = false;
		boolean isBundle = false;
		boolean isInstalledInfo = false;
		boolean isEventData = false;
		// The type test decides which fields are copied below; an object of none of the four types
		// still clears selected and pending and triggers a refresh.
		if (obj instanceof DownloadRecord) {
			isRecord = true;
		} else if (obj instanceof Bundle) {
			isBundle = true;
		} else if (obj instanceof InstalledGameInfo) {
			isInstalledInfo = true;
		} else if (obj instanceof DownloadEventData) {
			isEventData = true;
		}

		String joinStr = GameUtil.joinIdAndText(gameId, pkgName);

		GameEntry item = (GameEntry) data.get(joinStr);
		if (item == null) {
			return false;
		}
		// pauseDownload is called for an entry without a record; if there is still no record
		// afterwards, the update is dropped.
		if (item.getDownloadRecord() == null) {
			item.pauseDownload();
		}
		DownloadRecord record = item.getDownloadRecord();
		if (record == null) {
			return false;
		}
		// Bundle updates set error state 300 and keep the current download state.
		if (isBundle) {
			item.setExtras((Bundle) obj);
			record.errorState = 300;
		} else if (isRecord) {
			DownloadRecord tmpObj = ((DownloadRecord) obj);
			record.downloadState = tmpObj.downloadState;
			record.errorState = tmpObj.errorState;
			record.appDestPath = tmpObj.appDestPath;
		} else if (isInstalledInfo) {
			record.downloadState = 3;
			record.errorState = 100;
		} else if (isEventData) {
			DownloadEventData edata = (DownloadEventData) obj;
			record.downloadState = edata.downloadRecord.downloadState;
			record.errorState = edata.downloadRecord.errorState;
			record.downloadedBytes = edata.downloadedBytes;
			record.fileLength = edata.fileLength;
			// The speed is stored in the entry's position field, which getView and the tasks pass
			// to DownloadStateBinder.
			item.setPosition(edata.speed);
		}
		// Cleared so that getView's installed and follow branches stop showing open or upgrade for
		// this row.
		item.setSelected(false);
		item.setPending(false);
		DownloadViewHolder itemHolder = findItemHolder(item, adapter, listView);

		if (itemHolder != null) {
			// Event updates set the bar from the byte counts before RefreshItemTask rebinds the
			// button state.
			if (isEventData) {
				DownloadEventData edata = (DownloadEventData) obj;
				
				ThreadPools.post(new ProgressUpdateTask(edata, itemHolder));
			}
			ThreadPools.post(new RefreshItemTask(adapter, ctx, itemHolder, item));
			return true;
		} else {
			// Off-screen rows need no direct update; the notify rebinds them from the entry when
			// they are shown.
			ThreadPools.post(new NotifyDataTask(adapter));
			return false;
		}
	}

	public static boolean updateProgress(Bundle bundle, Map data, FollowAdapter adapter, AbsListView listView,
			Context ctx) {
		if (bundle == null) {
			// Just ignore!
			return false;
		}

		// The record comes from the bundle, not the map, and replaces the entry's own record; a
		// bundle without download_record throws at record.gameId.
		DownloadRecord record = (DownloadRecord) bundle.getParcelable("download_record");
		int progress = bundle.getInt("progress");
		String key = GameUtil.joinIdAndText(record.gameId, record.pkgName);
		GameEntry entry = (GameEntry) data.get(key);

		if (entry == null) {
			return false;
		}
		// State 6 makes getView show the rank, which is set to this progress, so a later rebind
		// shows the same percent.
		record.downloadState = 6;
		entry.setDownloadRecord(record);
		entry.setRank(progress);
		DownloadViewHolder holder = findItemHolder(entry, adapter, listView);

		if (holder == null) {
			ThreadPools.post(new DownloadNotifyTask(adapter));
			return false;
		}

		// Returns false without posting anything when the row has no percent text or no bar.
		if (holder.hintText != null && holder.progressBar != null) {
			ThreadPools.post(new ProgressRefreshTask(adapter, ctx, holder, entry, progress));
			return true;
		}
		return false;
	}

	/**
	 * obj must be a DownloadRecord. The entry is removed from the adapter's list only for a
	 * DownloadManagerAdapter, but every adapter loses the map key and is notified.
	 */
	public static boolean removeRecord(Object obj, Map data, FollowAdapter adapter) {
		DownloadRecord record = (DownloadRecord) obj;
		String key = GameUtil.joinIdAndText(record.gameId, record.pkgName);
		GameEntry entry = (GameEntry) data.get(key);

		if (entry != null) {
			if (adapter instanceof DownloadManagerAdapter)
				((DownloadManagerAdapter) adapter).removeItem(entry);
			data.remove(key);
			adapter.notifyDataSetChanged();
			return true;
		}

		return false;
	}

	public static void resetItem(Object obj, Map data, FollowAdapter adapter, AbsListView listView, Context ctx) {
		DownloadRecord record = (DownloadRecord) obj;
		String joinStr = GameUtil.joinIdAndText(record.gameId, record.pkgName);
		GameEntry entry = (GameEntry) data.get(joinStr);

		// The record is cleared and startDownload is called before the refresh; holder is null
		// when the row is off screen and is passed on as it is.
		if (entry != null) {
			entry.setDownloadRecord(null);
			entry.startDownload();
			DownloadViewHolder holder = findItemHolder(entry, adapter, listView);
			ThreadPools.post(new DownloadRefreshTask(ctx, holder, entry, adapter));
		}
	}

	/**
	 * Only GameListAdapter and DownloadManagerAdapter are searched; any other adapter gets null.
	 */
	public static DownloadViewHolder findItemHolder(GameEntry item, FollowAdapter adapter, AbsListView listView) {
		int index = -1;
		if (adapter instanceof GameListAdapter) {
			index = ((GameListAdapter) adapter).getDataList().indexOf(item);
		} else if (adapter instanceof DownloadManagerAdapter) {
			index = ((DownloadManagerAdapter) adapter).getItems2().indexOf(item);
		} else {
			return null;
		}

		DownloadViewHolder holder = null;

		int firstIndex = listView.getFirstVisiblePosition();
		// An entry that is not in the list has index -1 and fails the range test. Example: with
		// first visible position 10, last 17 and index 12, the row is child 2.
		if (index >= firstIndex && index <= listView.getLastVisiblePosition()) {
			View view = listView.getChildAt(index - firstIndex);

			holder = (DownloadViewHolder) view.getTag();
		}

		return holder;
	}
}
