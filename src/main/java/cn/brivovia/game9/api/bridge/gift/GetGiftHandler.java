/*
 * Sends an activity request for a gift scene on behalf of an H5 page and answers the page's
 * callback. handleGetGift stores the parameters, seeds resultInfo with the sceneId, and sends the
 * request with the device IMEI, using this object as listener. When request type 4101 finishes or
 * fails, handleGetGiftResult parses the reply's "data" string and lets BrivoViaClientJSBridge turn
 * it into an info object. It then broadcasts the gift change and replies with either that info or
 * a fallback.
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
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.net.request.RequestFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 查询领号Api
 * 
 */
public class GetGiftHandler implements cn.brivovia.game9.lib.datadroid.requestmanager.RequestListener {
    private BrowserTab browserTab;
    private String callbackId;
    /**
     * Holds the sceneId that is sent back to the page when no info object is produced; it is
     * rebuilt on each handleGetGift call.
     */
    private JSONObject resultInfo;
    private JSONObject requestParams;
    /**
     * Read together with errorMessage only on the fallback callback path through callbackJS.
     */
    private boolean success;
    private String errorMessage;

    public GetGiftHandler(BrowserTab browserTab) {
        this.browserTab = browserTab;
    }

    public void handleGetGift(JSONObject params) {
        try {

            resultInfo = new JSONObject();
            this.requestParams = params;
            if (params.has("callbackId"))
                callbackId = params.getString("callbackId");
            // getJSONObject and getString throw if giftInfo or its sceneId is missing; the catch
            // records the message and returns without sending a request or calling back.
            JSONObject giftInfo = params.getJSONObject("giftInfo");
            resultInfo.put("sceneId", giftInfo.getString("sceneId"));
            String sceneId = giftInfo.getString("sceneId");
            // A null IMEI is sent as an empty string.
            String imei = GameUtil.getImei(BrivoViaClientApplication.getInstance().getApplicationContext());
            //查询领号请求
            BrivoViaClientApplication.getInstance().getRequestSender()
                    .execute(RequestFactory.createGetActivityRequest(sceneId,imei == null ? "" : imei)
, this);

        } catch (JSONException e) {
            success = false;
            errorMessage = e.getMessage();
            Logger.error(e);
        }
    }

    @Override
    public void onRequestFinished(Request request, Bundle resultData) {
        switch (request.getRequestType()) {
            case 4101:
                // 处理从服务器返回的领取礼包的信息
                handleGetGiftResult(resultData, 200);
                break;
        }
    }

    @Override
    public void onRequestError(Request request, Bundle resultData, int errorCode, int errorType) {
        switch (request.getRequestType()) {
            case 4101:
                // 处理从服务器返回的领取礼包的信息
                handleGetGiftResult(resultData, errorCode);
                break;
        }
    }

    /**
     * 
     * 处理从服务器返回的领取礼包的信息. <br/>
     * 
     * @param resultData
     * @param errorCode
     */
    private void handleGetGiftResult(Bundle resultData, int errorCode) {
        JSONObject jResponse = null;
        JSONObject info = null;
        try {
            // A missing bundle or an empty "data" string leaves info null and sets success to
            // false with a fixed network-failure message.
            if (resultData != null && !TextUtils.isEmpty(resultData.getString("data"))) {
                jResponse = new JSONObject(resultData.getString("data"));
                if (jResponse != null) {
                    info = BrivoViaClientJSBridge.handleGetGiftResult(resultInfo, requestParams,jResponse);
                }
            } else {
                success = false;
                errorMessage = "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25,\u8bf7\u786e\u8ba4\u540e\u91cd\u8bd5";
            }
            // 通知前台
            BrivoViaClientJSBridge.notifyGiftChange(info);
        } catch (Exception e) {
            success = false;
            errorMessage = e.getMessage();
            Logger.error(e);
        }

        // 回调js
        if (info != null) {
            // 查询到礼包
            Logger.debug("%s callbackJS: %s", "Gift#", info);
            JsBridgeDispatcher.sendCallback(browserTab, callbackId, info);
        } else {
            // 没有查询到礼包
            Logger.debug("%s callbackJS: %s", "Gift#", resultInfo);
            BrivoViaClientJSBridge.callbackJS(browserTab, callbackId, success, errorMessage, resultInfo);
        }
    }
}
