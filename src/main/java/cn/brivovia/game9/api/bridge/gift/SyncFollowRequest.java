/*
 * Checks the followed games stored under user "0" and, when there are any, sends a follow request
 * for their ids. After that request finishes, or right away when there are none and an account id
 * is set, it hands off to BridgeDispatcher's follow sync. isOnRestoreFollowUtilsCallback picks
 * syncFollowGamesNoCheck over syncFollowGames, and the other two flags are passed through
 * unchanged.
 */
package cn.brivovia.game9.api.bridge.gift;

import android.os.Bundle;
import android.text.TextUtils;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.download.impl.InterestedGameManager;
import cn.brivovia.game9.lib.datadroid.requestmanager.Request;
import cn.brivovia.game9.lib.datadroid.requestmanager.RequestListener;
import cn.brivovia.game9.model.pojo.InterestedGame;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.net.request.RequestFactory;

import java.util.ArrayList;

public class SyncFollowRequest implements RequestListener {
	
	private boolean isFirstTimeForMainActivity = false;
	private boolean needCallback = true;
	private boolean isOnRestoreFollowUtilsCallback = false;
	
	public SyncFollowRequest(boolean isFirstTimeForMainActivity, boolean needCallback,boolean isOnRestoreFollowUtilsCallback){
		this.isFirstTimeForMainActivity = isFirstTimeForMainActivity;
		this.needCallback = needCallback;
		this.isOnRestoreFollowUtilsCallback = isOnRestoreFollowUtilsCallback;
	}
	
	/**
	 * With no local follows and an account id of 0, the method ends without a request or a
	 * hand-off.
	 */
	public void syncFollowedGames(){
		String gameIdsForRequest = null;
		gameIdsForRequest = collectInterestedIds();
		// Ids are comma-joined with a trailing comma, so games 12 and 34 give "12,34,"; an empty
		// string means no local follows.
		if(!TextUtils.isEmpty(gameIdsForRequest)){	//有关注游戏, 先获取关注数据
			BrivoViaClientApplication.getInstance().getRequestSender().execute(RequestFactory.createFollowGameRequest(gameIdsForRequest), this);
		}else if(0 != BrivoViaClientApplication.getInstance().getAccountManager().getUcid()){
	//本地无关注, 登录用户直接回调
			dispatchCallback();
		}
		
	}
	
	@Override
	public void onRequestFinished(Request request, Bundle data) {
		switch(request.getRequestType()){
		case 7000:
			Logger.debug("%s SyncFollowRequest REQUEST_FOLLOW_GAME onRequestFinished result : %s", "Follow", data.toString());
			dispatchCallback();
			break;
		}

	}

	@Override
	public void onRequestError(Request request, Bundle data, int status, int type) {
		switch(request.getRequestType()){
		case 7000:
			// A failed request is only logged, so the follow sync is not started on this path.
			Logger.debug("%s SyncFollowRequest REQUEST_FOLLOW_GAME error, statusCode: %s, errorType: %s", "Follow", status, type);
			break;
		}
	}
	
	
	/**
	 * 收集所有的已关注的游戏Id
	 */
	private String collectInterestedIds(){
		String gameIdsForRequest = "";
		// Reads the entries stored under user id "0", not the current account.
		ArrayList<InterestedGame> dbData = InterestedGameManager.getInstance().getInterestedGames("0");
		for (InterestedGame interestedGame : dbData) {
			gameIdsForRequest += (interestedGame.gameId + ",");
		}
		return gameIdsForRequest;
	}
	
	
	private void dispatchCallback(){
		if(isOnRestoreFollowUtilsCallback){
			BridgeDispatcher.syncFollowGamesNoCheck(isFirstTimeForMainActivity, needCallback);
		}else{
			BridgeDispatcher.syncFollowGames(isFirstTimeForMainActivity , needCallback);
		}
	}
}
