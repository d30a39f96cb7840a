/*
 * Fetches the follow and unfollow changes made since the last sync for the current account and
 * applies them to the local followed-games store. syncIncreaseFollowList sends the request with
 * the saved time, and onRequestFinished applies the changes and saves a new time. Both the
 * finished and the error callbacks end in notifySyncComplete. The preference key and userId are
 * fixed at construction, so an instance belongs to the account that was active when it was
 * created.
 */
package cn.brivovia.game9.api.bridge.gift;

import android.os.Bundle;
import android.os.Parcelable;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.download.impl.InterestedGameManager;
import cn.brivovia.game9.lib.datadroid.requestmanager.Request;
import cn.brivovia.game9.lib.datadroid.requestmanager.RequestListener;
import cn.brivovia.game9.model.pojo.InterestedGame;
import cn.brivovia.game9.module.message.EventType;
import cn.brivovia.game9.module.ipc.BackProcMessenger;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.net.request.RequestFactory;

import java.util.ArrayList;
import java.util.Iterator;

public class IncreaseFollowRequest implements RequestListener {

	private String followTimeKey = "";
	int userId = BrivoViaClientApplication.getInstance().getAccountManager().getUcid();

	public IncreaseFollowRequest(){
		// Per-user key: userId 42 gives "42last_sync_follow_time", so each account keeps its own
		// sync time.
		followTimeKey = userId + "last_sync_follow_time";
	}
	
	public void syncIncreaseFollowList(){
		// A userId of 0 sends nothing, so neither callback nor the completion event follows.
		if(userId != 0){
			// -1 is passed when this account has no saved sync time.
			long last_sync_follow_time = BrivoViaClientApplication.getInstance().getPrefs().getLong(followTimeKey, -1);
			BrivoViaClientApplication.getInstance().getRequestSender().execute(RequestFactory.createFollowOperationListRequest(last_sync_follow_time), this);
		}
	}
	
	@Override
	public void onRequestFinished(Request request, Bundle data) {
		switch(request.getRequestType()){
		case 7003:
			// Changes are applied before the time is saved; on error the time stays unchanged, so
			// the next sync asks again from the earlier point.
			applyFollowChanges(data);
			//成功获取增量，更新时间到缓存
			BrivoViaClientApplication.getInstance().getPrefs().edit().putLong(followTimeKey, System.currentTimeMillis()).commit();
			notifySyncComplete();
			break;
		}

	}

	@Override
	public void onRequestError(Request request, Bundle data, int status, int type) {
		switch(request.getRequestType()){
		case 7003:
			Logger.debug("%s SyncFollowRequest REQUEST_GET_INCREASE_FOLLOW_GAME_LIST error, statusCode: %s, errorType: %s"
					, "Follow", status, type);
			notifySyncComplete();
			break;
		}
	}
	
	
	/**
	 * 应用增量关注/取消关注结果
	 * @param data
	 */
	private void applyFollowChanges(Bundle data){
		if(data != null){
			InterestedGameManager interestedGameManager = InterestedGameManager.getInstance();
			ArrayList<InterestedGame> localFollowList = interestedGameManager.getInterestedGames(userId+"");
			// The class loader must be set before reading the parcelable lists, or the
			// InterestedGame entries cannot be unmarshalled.
			data.setClassLoader(InterestedGame.class.getClassLoader());
			ArrayList<InterestedGame> remoteFollowList = data.getParcelableArrayList("follow_list");
			ArrayList<InterestedGame> remoteUnfollowList = data.getParcelableArrayList("unFollow_list");
			//先对比远端' ~follow_list '和本地关注列表，删除远端中和本地的关注记录一致的数据
			if(remoteFollowList != null)
			for(InterestedGame local : localFollowList){
				// Drops remote follows that match a local entry on both ucId and gameId, so only
				// new follows are written and reported as changed.
				for(Iterator<InterestedGame> iterator = remoteFollowList.iterator();iterator.hasNext();){
					InterestedGame remote = iterator.next();
					if(remote.ucId == local.ucId && remote.gameId == local.gameId){
						iterator.remove();
					}
				}
			}
			
			// 关注状态有变化的游戏
			ArrayList<InterestedGame> changedInterestedGames = new ArrayList<InterestedGame>();
			if(remoteUnfollowList!=null&&remoteUnfollowList.size()>0){
				//按gameId删除远端'~unFollow_list'中的游戏
				String[] array = new String[remoteUnfollowList.size()];
				// Unfollows are deleted by gameId alone for this user; remote entries for games 5
				// and 9 give the array {"5","9"}.
				for (int i = 0; i < remoteUnfollowList.size(); i++) {
					array[i] = remoteUnfollowList.get(i).gameId + "";
				}
				interestedGameManager.deleteInterestedGamesByIds(userId + "", array);
				
				changedInterestedGames.addAll(remoteUnfollowList);
			}
			if(remoteFollowList!=null&&remoteFollowList.size()>0){
				//将远端的关注游戏写入本地数据库
				interestedGameManager.addInterestedGames(remoteFollowList,false);
				
				changedInterestedGames.addAll(remoteFollowList);
			}
			
			// Listeners are notified once, with unfollows first and then new follows, and only
			// when at least one game changed.
			if(changedInterestedGames.size() > 0){
				interestedGameManager.notifyFollowStateChanged(changedInterestedGames);
			}
		}
	}

	/**
	 * 同步关注完成, 发出通知
	 */
	private void notifySyncComplete(){
		BrivoViaClientApplication instance = BrivoViaClientApplication.getInstance();
		instance.getRequestManager().putBoolean("isSyncingFollow", true);
		boolean mainProc = instance.isMainProcess();
		// In the main process the event goes through the event center; other processes send the
		// event's ordinal over IPC.
		if(mainProc){
			instance.getEventCenter().post(EventType.SYNC_FOLLOW_COMPLETE, (Object) null);
		}else{
			//非主进程通过IPC发送
			BackProcMessenger.send(EventType.SYNC_FOLLOW_COMPLETE.ordinal(), (Parcelable) null);
		}
	}
	
}
