/*
 * Fetches the received-gift list and returns it to the JavaScript caller of the tab. execute
 * stores the request and sends the list request, and both result callbacks go through
 * sendGiftGotResult. That method first checks for one server code that is reported back as is.
 * Otherwise it merges server gifts with local MyGiftDao gifts without duplicate giftIds, adds
 * installed package names and answers the callback.
 */
package cn.brivovia.game9.api.bridge.gift;

import android.os.Bundle;
import android.text.TextUtils;

import cn.brivovia.game9.api.bridge.BrivoViaClientJSBridge;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.base.browser.BrowserTab;
import cn.brivovia.game9.biz.gift.GiftParser;
import cn.brivovia.game9.lib.datadroid.requestmanager.Request;
import cn.brivovia.game9.lib.datadroid.requestmanager.RequestListener;
import cn.brivovia.game9.model.data.ServiceLocator;
import cn.brivovia.game9.model.db.MyGiftDao;
import cn.brivovia.game9.model.pojo.InstalledGameInfo;
import cn.brivovia.game9.model.pojo.MyGiftInfo;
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

public class SyncGiftGotRequest implements RequestListener{
	
	private BrowserTab tab;
	private JSONObject params;
	
	public SyncGiftGotRequest(BrowserTab tab){
		this.tab = tab;
	}
	
	public void execute(JSONObject jsrequest){
		params = jsrequest;
		BrivoViaClientApplication.getInstance().getRequestSender().execute(RequestFactory.createGotListRequest(), this);
	}

	@Override
	public void onRequestFinished(Request request, Bundle data) {
		switch(request.getRequestType()){
			case 5201:
				sendGiftGotResult(data, 200);
				break;
		}
	}

	@Override
	public void onRequestError(Request request, Bundle data, int status, int type) {
		switch(request.getRequestType()){
			case 5201:
				sendGiftGotResult(data, status);
				break;
		}
	}

	private void sendGiftGotResult(Bundle data,int code){
		boolean suc = true;
		String errorMsg = "";
		JSONArray jsonArrayGifts = null;
		
		String lastCallbackId = null;
		try {
			// A missing callbackId is only logged; the reply is still sent, with a null id.
			lastCallbackId = params.getString("callbackId");
		} catch (JSONException e1) {
			Logger.warn(e1);
		}
		if(data!=null){
			try{
				JSONObject errorJson = new JSONObject();
				// Bundle.getInt returns 0 for a missing code, so such responses fall through to
				// the list handling.
				int errorCode = data.getInt("code");
				if(5000014==errorCode){
					errorJson.put("code", errorCode);
					errorJson.put("msg",data.getString("msg"));
					// This code is answered as a success whose payload is an object with code and
					// msg instead of a gift list, and the method stops.
					BrivoViaClientJSBridge.callbackJS(tab, lastCallbackId, true,"", errorJson);
					return;
				}
			}catch(JSONException e){
				Logger.error(e);
			}
		}
		//用来去重
		JSONObject hasAddedGiftRecords = new JSONObject();
		try{
			List<MyGiftInfo> insertMyGifts = new ArrayList<MyGiftInfo>();
			JSONArray myGiftJsonArray;
			// Server gifts come from the "data" key; when it is absent, the reply holds only local
			// gifts.
			if(data!=null && !TextUtils.isEmpty(data.getString("data"))){
				myGiftJsonArray = new JSONArray(data.getString("data"));
				for(int i=0; i<myGiftJsonArray.length(); i++){
					JSONObject giftJson = myGiftJsonArray.getJSONObject(i);
					MyGiftInfo generatedGift = GiftParser.parseGiftInfo(giftJson,true);
					//添加到数组
					if(generatedGift!=null){
						insertMyGifts.add(generatedGift);
						hasAddedGiftRecords.put(""+generatedGift.giftId, "");
					}

				}
				// Server gifts are sorted newest first before local gifts are appended in DAO
				// order.
				sortByTimestamp(insertMyGifts);
			}
			
			//数据来源可能是本地，也可能是网络
			List<MyGiftInfo> localMyGifts = ((MyGiftDao) ServiceLocator.get(MyGiftDao.class)).getAllGifts();
			for(int i=0; i<localMyGifts.size(); i++){
				MyGiftInfo tmpMyGift = localMyGifts.get(i);
				if(hasAddedGiftRecords.has(""+tmpMyGift.giftId)){
					// i is stepped back so the entry shifted into slot i is still checked: with
					// local [A, B] and A a duplicate, B is tested next at index 0.
					localMyGifts.remove(i);
					i--;
				}
			}
			insertMyGifts.addAll(localMyGifts);
			//查询已经下载的游戏packageName, 然后查询新礼包, 对应的游戏包(是否已经下载)
			List<InstalledGameInfo> localMyGameinfos = BrivoViaClientApplication.getInstance().getDownloadManager().getInstalledGames();
			
			// Installed package names, keyed by gameId, override the gift's packageName below.
			Map<Integer, String> hashMap = new HashMap<Integer, String>();
			for(InstalledGameInfo installedGameInfo :  localMyGameinfos ){
				hashMap.put(installedGameInfo.gameId, installedGameInfo.packageName);
			}
			
			jsonArrayGifts = new JSONArray();
			for(int i=0; i<insertMyGifts.size(); i++){
				MyGiftInfo gift = insertMyGifts.get(i);
				// Entries with gameId -1 are not sent.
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
					object.put("validTimeBegin", gift.validTimeBegin);
					object.put("validTimeEnd", gift.validTimeEnd);
					object.put("title", gift.title);
					object.put("summary", gift.summary);
					object.put("expired", gift.expireCd);
					// giftCode is parsed as a JSON object, with null giving an empty object; text
					// that is not a JSON object throws and fails the whole reply.
					object.put("giftCode", gift.giftCode==null?new JSONObject():new JSONObject(gift.giftCode));
					object.put("pickupType", gift.pickupType);
					object.put("isTransfer", gift.isTransfer);
					object.put("codePairs", gift.giftCodes);
					object.put("iconUrl", gift.iconUrl);
					object.put("ucId",gift.ucId);
					object.put("timestamp",gift.timestamp);
					jsonArrayGifts.put(object);
				}
			}
						
		}catch(Exception e){
			// Any exception reports failure with the message and the array built so far, possibly
			// null.
			suc = false;
			errorMsg = e.getMessage();
			Logger.error(e);
		}
		
		BrivoViaClientJSBridge.callbackJS(tab, lastCallbackId, suc, errorMsg, jsonArrayGifts);
		Logger.debug("%s SyncGiftGotRequest callbackJS: %s ", "Gift#",jsonArrayGifts);
		
	}
	
	/**
	 * 礼包数据按照时间戳倒序排列
	 * @param list
	 */
	private void sortByTimestamp(List<MyGiftInfo> list){
		if(list!=null && list.size()>0){
			Collections.sort(list, new GiftGotComparator(this));
		}
	}
}
