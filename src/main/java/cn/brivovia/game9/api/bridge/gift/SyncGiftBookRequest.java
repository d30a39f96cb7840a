/*
 * Syncs the booked-gift list and returns it to a JavaScript caller. execute reads syncType and
 * requests the list, and both result callbacks go through sendGiftBookResult. That method stores
 * the parsed server gifts; for syncType 0 it then merges them with the locally stored gifts, adds
 * package names of installed games and sends a JSON array back to the tab. With syncType 1 the
 * gifts are only stored and no callback is made.
 */
package cn.brivovia.game9.api.bridge.gift;

import android.os.Bundle;
import android.text.TextUtils;

import cn.brivovia.game9.api.bridge.BrivoViaClientJSBridge;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.base.browser.BrowserTab;
import cn.brivovia.game9.biz.download.impl.PushMessageManager;
import cn.brivovia.game9.biz.gift.GiftParser;
import cn.brivovia.game9.config.PrefKeys;
import cn.brivovia.game9.lib.datadroid.requestmanager.Request;
import cn.brivovia.game9.lib.datadroid.requestmanager.RequestListener;
import cn.brivovia.game9.lib.util.IoUtils;
import cn.brivovia.game9.model.data.ServiceLocator;
import cn.brivovia.game9.model.db.GiftDao;
import cn.brivovia.game9.model.pojo.BookGiftInfo;
import cn.brivovia.game9.model.pojo.InstalledGameInfo;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.net.request.RequestFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncGiftBookRequest implements RequestListener{
	/**
	 * 0: 默认同步
	 * 1: 只入库, 不回调
	 */
	public static String syncTypeKey = "syncType";
	
	private BrowserTab tab;
	private JSONObject params;
	private int syncType;
	
	public SyncGiftBookRequest(BrowserTab tab){
		this.tab = tab;
	}
	
	public void execute(JSONObject jsrequest){
		params = jsrequest;
		// syncType is 0 when the request is null or has no syncType key.
		syncType = (jsrequest!=null&&jsrequest.has(syncTypeKey))?IoUtils.getInt(jsrequest, syncTypeKey,0):0;
		BrivoViaClientApplication.getInstance().getRequestSender().execute(RequestFactory.createBookedListRequest(syncType), this);
	}

	@Override
	public void onRequestFinished(Request request, Bundle data) {
		switch(request.getRequestType()){
			case 5301:
				// The preference flag is set only after a successful type 1 fetch, not on error.
				if(syncType==1){
					BrivoViaClientApplication.getInstance().getPrefs().edit().putBoolean(PrefKeys.imeiSyncBookedListMsg, true)
.commit();
				}
				sendGiftBookResult(data, 200);
				break;
		}
	}

	@Override
	public void onRequestError(Request request, Bundle data, int status, int type) {
		switch(request.getRequestType()){
			case 5301:
				sendGiftBookResult(data, status);
				break;
		}
	}

	private void sendGiftBookResult(Bundle data,int code){
		boolean suc = true;
		String errorMsg = "";
		JSONArray jsonArrayGifts = null;
		//用来去重
		JSONObject hasAddedGiftRecords = new JSONObject();
		try{
			List<BookGiftInfo> insertBookGifts = new ArrayList<BookGiftInfo>();
			JSONArray myGiftJsonArray;
			// With no giftDetail, as can happen on error, parsing is skipped and the reply is
			// built from local gifts alone, still marked successful.
			if(data!=null && !TextUtils.isEmpty(data.getString("giftDetail"))){
				myGiftJsonArray = new JSONArray(data.getString("giftDetail"));
				for(int i=0; i<myGiftJsonArray.length(); i++){
					JSONObject giftJson = myGiftJsonArray.getJSONObject(i);
					BookGiftInfo bookGift = GiftParser.parseBookingDetail(giftJson);
					//添加到数组
					if(bookGift!=null){
						insertBookGifts.add(bookGift);
						hasAddedGiftRecords.put(""+bookGift.giftId, "");
					}

				}
				// Only server gifts are sorted newest first; local gifts are appended after them
				// in the order the DAO returns.
				sortByTimestamp(insertBookGifts);
				PushMessageManager.getInstance().insertEntries(insertBookGifts);
			}
			
			if(syncType==1){
				// Returning here skips the merge and the callback even when a tab is set.
				return;
			}
			//数据来源可能是本地，也可能是网络
			List<BookGiftInfo> localBookGifts = ((GiftDao) ServiceLocator.get(GiftDao.class)).getAllGifts();
			for(int i=0; i<localBookGifts.size(); i++){
				BookGiftInfo tmpBooksGift = localBookGifts.get(i);
				if(hasAddedGiftRecords.has(""+tmpBooksGift.giftId)){
					// Stepping i back after a removal keeps the next entry from being skipped:
					// with local [A, B] and A a duplicate, B moves to index 0 and is checked next.
					localBookGifts.remove(i);
					i--;
				}
			}
			insertBookGifts.addAll(localBookGifts);
			//查询已经下载的游戏packageName, 然后查询新礼包, 对应的游戏包(是否已经下载)
			List<InstalledGameInfo> localBookedGameinfos = BrivoViaClientApplication.getInstance().getDownloadManager().getInstalledGames();
			
			Map<Integer, String> hashMap = new HashMap<Integer, String>();
			for(InstalledGameInfo installedGameInfo :  localBookedGameinfos ){
				// Maps gameId to the installed package name, which takes precedence over the
				// gift's own packageName below.
				hashMap.put(installedGameInfo.gameId, installedGameInfo.packageName);
			}
			
			jsonArrayGifts = new JSONArray();
			for(int i=0; i<insertBookGifts.size(); i++){
				BookGiftInfo gift = insertBookGifts.get(i);
				// Gifts with gameId -1 are left out of the reply.
				if(-1!=gift.gameId){
					JSONObject object = new JSONObject();
					object.put("gameId", gift.gameId);
					object.put("giftId", String.valueOf(gift.giftId));
					String packageName = hashMap.get(gift.gameId);
					if(!TextUtils.isEmpty(packageName)){
						object.put("packageName", packageName);
					}else{
						object.put("packageName", gift.packageName);
					}
					object.put("title", gift.remark);
					object.put("summary", gift.summary);
					object.put("expired", gift.expired);
					object.put("iconUrl", gift.iconUrl);
					object.put("ucId",gift.ucId);
					object.put("timestamp",gift.timestamp);
					jsonArrayGifts.put(object);
				}
			}
						
		}catch(Exception e){
			// On any exception the callback reports failure with the message and whatever array
			// was built so far, possibly null.
			suc = false;
			errorMsg = e.getMessage();
			Logger.error(e);
		}
		
		// A null tab, as from syncGiftBookWithoutTab, skips the callback entirely.
		if(tab != null){
			try {
				// Without a callbackId the JSONException is logged and no callback is sent.
				String lastCallbackId = params.getString("callbackId");
				Logger.debug("%s SyncGiftBookRequest callbackJS: %s", "Gift#", jsonArrayGifts); 
				BrivoViaClientJSBridge.callbackJS(tab, lastCallbackId, suc, errorMsg, jsonArrayGifts);
				
			} catch (JSONException e) {
				Logger.error(e); 
			}
		}// end of if tab!=null
	}
	
	/**
	 * 礼包数据按照时间戳倒序排列
	 * @param list
	 */
	private void sortByTimestamp(List<BookGiftInfo> list){
		
		if(list!=null && list.size()>0){
			Collections.sort(list, new GiftBookComparator(this));
		}
		
	}
}
