/*
 * Routes one download or package event to the list row it affects. Most download events go
 * straight to a ListItemUpdater method. The rest go through the switch, which changes GameEntry
 * objects in place and then posts a refresh task that calls notifyDataSetChanged on the adapter.
 * Entries are found in itemMap by a key built with GameUtil.joinIdAndText from a game id and
 * package name. FOLLOW_STATE_CHANGE has no break, so a follow change also runs the upgrade
 * re-check below it.
 */
package cn.brivovia.game9.biz.main.common;

import android.content.Context;
import android.os.Bundle;
import android.widget.AbsListView;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.download.impl.InterestedGameManager;
import cn.brivovia.game9.biz.download.item.FollowAdapter;
import cn.brivovia.game9.biz.download.item.GameEntry;
import cn.brivovia.game9.biz.download.item.ListItemUpdater;
import cn.brivovia.game9.biz.util.GameUtil;
import cn.brivovia.game9.lib.thread.ThreadPools;
import cn.brivovia.game9.model.parcel.game.base.Gpkg;
import cn.brivovia.game9.model.pojo.DownloadEventData;
import cn.brivovia.game9.model.pojo.DownloadRecord;
import cn.brivovia.game9.model.pojo.InstalledGameInfo;
import cn.brivovia.game9.model.pojo.InterestedGame;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.module.message.EventType;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;

/**
 * 下载相关事件分发器
 * 
 * 
 */

public class DownloadEventDispatcher {

	/**
	 * The type of data depends on eventType, and each branch casts it without checking. A
	 * mismatched payload throws ClassCastException to the caller; only the follow-state parsing
	 * catches exceptions.
	 */
	public static void dispatch(EventType eventType, Object data, final Map<String, GameEntry> itemMap, final FollowAdapter adapter, AbsListView listView, Context context){
		if(eventType == EventType.DOWNLOAD_EVENT_PAUSE || eventType == EventType.DOWNLOAD_EVENT_COMPLETE
				|| eventType == EventType.DOWNLOAD_EVENT_ERROR || eventType == EventType.PACKAGE_START_EXTRACTING_DATA_PACKAGE 
				|| eventType == EventType.DOWNLOAD_EVENT_PENDING || eventType == EventType.DOWNLOAD_EVENT_QUEUE
				|| eventType == EventType.DOWNLOAD_EVENT_STOP || eventType == EventType.DOWNLOAD_EVENT_PREPARE) {
			ListItemUpdater.updateRecord(data, itemMap, adapter, listView, context);
		} else if (eventType == EventType.DOWNLOAD_EVENT_CANCEL || eventType == EventType.DELETE_DOWNLOAD_RECORD_COMPLETE) {
			//如果下载被删除，需要重新显示为未下载
			ListItemUpdater.resetItem(data, itemMap, adapter, listView, context);
		} else if (eventType == EventType.DOWNLOAD_EVENT_RECEIVE_FILE_LENGTH || eventType == EventType.DOWNLOAD_EVENT_RESUME
				|| eventType == EventType.DOWNLOAD_EVENT_PROGRESS_UPDATE) {
			ListItemUpdater.updateFromEvent((DownloadEventData)data, itemMap, adapter, listView, context);
		} else if(eventType == EventType.DOWNLOAD_EVENT_RETRY) {
			ListItemUpdater.updateFromBundle((Bundle)data, itemMap, adapter, listView, context);
		} else {
			// Event types not named anywhere reach the default case and change nothing.
			switch (eventType) {
			
				case FOLLOW_STATE_CHANGE:
					try{
						// A parse or cast failure is logged and the loop is skipped, but the
						// refresh task below is still posted.
						ArrayList<InterestedGame> igArray = InterestedGameManager.parseInterestedGames((JSONArray)data);
						if(igArray!=null && igArray.size()>0){
							for(InterestedGame ig : igArray){
								// Every adapter item with a matching id gets the flag, so with
								// duplicate game ids all copies are updated.
								for(Object o : adapter.getItems()){
									GameEntry e = (GameEntry) o;
									if(e.getGameId() == ig.gameId){
										e.setFollowed(ig.isFollow);
									}
								}
							}
						}
					}catch(Exception e){
						Logger.logError(e);
					}
					ThreadPools.post(new GameListRefreshTaskE(adapter));
					//继续刷新升级状态
				case HAS_UPGRADE_APP_LIST://应用升级列表获取成功
					//刷新下载按钮
					for(GameEntry item : itemMap.values()){
						Gpkg gpkg = item.getGpkg();
						boolean isPending = false;
						//需要更新的游戏
						if(gpkg != null){
							// Entries that already have a download record keep their state.
							if(item.getDownloadRecord() == null){//不是下载态或下载完成的游戏才需要更新state为pending
								BrivoViaClientApplication app = BrivoViaClientApplication.getInstance();
								InstalledGameInfo installedGame = app.getDownloadManager().getInstalledGame(gpkg.packageName);
								int installedVersionCode = 0; 
								// A game that is not installed keeps installedVersionCode at 0 and
								// is never marked pending. This branch only sets pending and never
								// clears it.
								if(installedGame != null){
									installedVersionCode = installedGame.versionCode;
									//如果包版本大于安装版本，则设置state为pending
									if(gpkg.orgVersionCode > installedVersionCode){//当前版本小于升级版本
										isPending = true;
										item.setSelected(false);
										item.setPending(isPending);
									}
								
								}
							}
						}
					}
					
					// After a follow change, this is the second refresh task posted.
					ThreadPools.post(new GameListRefreshTaskF(adapter));
					break;
				case PACKAGE_INSTALLED:
					// The payload is a Bundle carrying the installed game under the key
					// "installed_game_info".
					InstalledGameInfo installedGame = ((Bundle)data).getParcelable("installed_game_info");
					if (installedGame != null) {
						// The key must be built the same way itemMap was filled, or the lookup
						// misses and nothing is refreshed.
						String key = GameUtil.joinIdAndText(installedGame.gameId, installedGame.packageName);
						GameEntry entry = itemMap.get(key);
						if (entry != null) {
							entry.setSelected(true);
							ThreadPools.post(new GameListRefreshTaskA(adapter));
						}
					}
					break;
				case PACKAGE_EXTRACTING_DATA_PACKAGE:
					ListItemUpdater.updateProgress((Bundle)data, itemMap, adapter, listView, context);
					break;
				case PACKAGE_UNINSTALLED:
					// The payload is cast and dereferenced without a null check, so null data
					// throws NullPointerException.
					InstalledGameInfo unInstalledGame = (InstalledGameInfo) data;
					GameEntry entry = itemMap.get(GameUtil.joinIdAndText(unInstalledGame.gameId, unInstalledGame.packageName));
					if (entry != null) {
						entry.setSelected(false);
						entry.setPending(false);
						ThreadPools.post(new GameListRefreshTaskB(adapter));
					}
					break;	
				case PACKAGE_CLEAR_INSTALLING_OR_EXTRACTING_STATE:
					DownloadRecord record = (DownloadRecord) data;
					// This reuses the entry variable declared in the PACKAGE_UNINSTALLED case,
					// because a switch shares one scope.
					entry = itemMap.get(GameUtil.joinIdAndText(record.gameId, record.pkgName));
					if (entry != null) {
						entry.setSelected(false);
						// Sets download state code 3 and rank 0, then refreshes.
						entry.setDownloadState(3);
						entry.setRank(0);
						ThreadPools.post(new GameListRefreshTaskC(adapter));
					}
					break;
				case PACKAGE_START_SILENT_INSTALL:
					record = (DownloadRecord) data;
					entry = itemMap.get(GameUtil.joinIdAndText(record.gameId, record.pkgName));
					if (entry != null) {
						entry.setSelected(false);
						// Sets download state code 5 and deselects the entry.
						entry.setDownloadState(5);
						ThreadPools.post(new GameListRefreshTaskD(adapter));
					}
					break;
				default:
					break;
			}
		}
		
	}
}
