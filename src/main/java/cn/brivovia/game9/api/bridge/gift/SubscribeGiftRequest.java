/*
 * Subscribes to a gift scene on behalf of a JavaScript caller and answers that caller.
 * requestSubscribe stores the callbackId, the request params and a result object seeded with
 * sceneId, then sends the subscribe request. The finish and error callbacks both go through
 * finishSubscribe, which uses these same fields to build the reply.
 */
package cn.brivovia.game9.api.bridge.gift;

import android.os.Bundle;
import android.text.TextUtils;

import cn.brivovia.game9.api.bridge.JsBridgeDispatcher;
import cn.brivovia.game9.api.bridge.BrivoViaClientJSBridge;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.base.browser.BrowserTab;
import cn.brivovia.game9.biz.util.GameUtil;
import cn.brivovia.game9.lib.datadroid.requestmanager.Request;
import cn.brivovia.game9.lib.datadroid.requestmanager.RequestListener;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.net.request.RequestFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscribeGiftRequest implements RequestListener{
	private BrowserTab tab;
	private String callbackId;
	private JSONObject result;
	private JSONObject params;
	private boolean success;
	private String errorMsg;

	public SubscribeGiftRequest(BrowserTab tab){
		this.tab = tab;
	}

	public void requestSubscribe(JSONObject jsonObj){
		try{
		result = new JSONObject();
		params = jsonObj;
			if(jsonObj.has("callbackId")){
				callbackId = jsonObj.getString("callbackId");
			}
			JSONObject giftInfo = jsonObj.getJSONObject("giftInfo");
			result.put("sceneId", giftInfo.getString("sceneId"));
		String sceneId = giftInfo.getString("sceneId");
		String imei = GameUtil.getImei(BrivoViaClientApplication.getInstance().getApplicationContext());
		// A missing IMEI is sent as an empty string.
		if(imei==null){
			imei ="";
		}
		BrivoViaClientApplication.getInstance().getRequestSender().execute(RequestFactory.createSubscribeRequest(sceneId, imei), this);

		}catch(JSONException e){
			// A JSON failure here, such as a missing giftInfo or sceneId, stops before the request
			// is sent.
			success = false;
			errorMsg = e.getMessage();
			Logger.error(e);
		}
	}

	@Override
	public void onRequestFinished(Request request, Bundle data) {
		switch(request.getRequestType()){
		case 4001:
			finishSubscribe(data,200);
			break;
		}

	}

	@Override
	public void onRequestError(Request request, Bundle data, int status, int type) {
		switch(request.getRequestType()){
		case 4001:
			finishSubscribe(data,status);
			break;
		}
	}
	
	private void finishSubscribe(Bundle data, int status){
		
		JSONObject returnContent = null;
		
		try{
			JSONObject serverResponse = null;
			// Without a "data" string the reply falls back to the error path with a network
			// failure message.
			if(data!=null && !TextUtils.isEmpty(data.getString("data"))){
				serverResponse = new JSONObject(data.getString("data"));
				if(serverResponse!=null){
					returnContent = BrivoViaClientJSBridge.handleSubscriResult(result,params,serverResponse);
				}
			}else{
				success = false;
				errorMsg = "网络连接失败,请确认后重试";
				returnContent = null;
			}
			
			// notifyGiftChange also runs when returnContent is null, including the no-data case.
			BrivoViaClientJSBridge.notifyGiftChange(returnContent);
		}catch(Exception e){
			success = false;
			errorMsg = e.getMessage();
			Logger.error(e);
		}
		
		// A built reply is sent as is; otherwise the callback carries the success flag, errorMsg
		// and the result holding only sceneId.
		if(returnContent!=null){
			JsBridgeDispatcher.sendCallback(tab, callbackId, returnContent);
			Logger.debug("%s SubscribeGiftRequest callbackJS: %s", "Gift#",data);
		}else{
			BrivoViaClientJSBridge.callbackJS(tab, callbackId, success, errorMsg, result);
			Logger.debug("%s SubscribeGiftRequest callbackJS: %s", "Gift#",result);
		}
	}
}
