/*
 * Submits a user's form entry for a gift scene on behalf of an H5 page and answers the page's
 * callback. handleRegisterGift records the parameters, seeds resultInfo with the sceneId, and
 * sends a register request carrying the optional giftInfo.userInput and the device IMEI. When
 * request type 3901 finishes or fails, handleRegisterGiftResult parses the reply's "data" string
 * through BrivoViaClientJSBridge.handleRegisterGiftResult. It then broadcasts the gift change and
 * calls back with the resulting info or a fallback.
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
 * 提交表单Api
 * 
 */
public class RegisterGiftHandler implements cn.brivovia.game9.lib.datadroid.requestmanager.RequestListener {
    private BrowserTab browserTab;
    private String callbackId;
    /**
     * Rebuilt on each call with only the sceneId; it is sent back when no info object is produced.
     */
    private JSONObject resultInfo;
    private JSONObject requestParams;
    private boolean success;
    private String errorMessage;

    public RegisterGiftHandler(BrowserTab browserTab) {
        this.browserTab = browserTab;
    }

    /**
     * 
     * 处理提交表单，领取积分礼包.
     * 
     * @param params
     */
    public void handleRegisterGift(JSONObject params) {
        try {

            resultInfo = new JSONObject();
            this.requestParams = params;
            if (params.has("callbackId"))
                callbackId = params.getString("callbackId");
            // A missing giftInfo or sceneId throws; the catch records the message and returns
            // without sending a request or calling back.
            JSONObject giftInfo = params.getJSONObject("giftInfo");
            resultInfo.put("sceneId", giftInfo.getString("sceneId"));

            String sceneId = giftInfo.getString("sceneId");
            // 发起领取请求
            String userInfo = "";
            // userInput is optional and defaults to an empty string.
            if (giftInfo.has("userInput"))
                userInfo = giftInfo.getString("userInput");
            String imei = GameUtil.getImei(BrivoViaClientApplication.getInstance().getApplicationContext());
            // A null IMEI is sent as an empty string.
            Request request = RequestFactory.createRegisterRequest(sceneId, userInfo, imei == null ? "" : imei);
            BrivoViaClientApplication.getInstance().getRequestSender().execute(request, this);

        } catch (JSONException e) {
            success = false;
            errorMessage = e.getMessage();
            Logger.error(e);
        }
    }

    @Override
    public void onRequestFinished(Request request, Bundle resultData) {
        switch (request.getRequestType()) {
            case 3901:
                // 处理从服务器返回的领取礼包的信息
                handleRegisterGiftResult(resultData, 200);
                break;
        }

    }

    @Override
    public void onRequestError(Request request, Bundle resultData, int errorCode, int errorType) {
        switch (request.getRequestType()) {
            case 3901:
                // 处理从服务器返回的领取礼包的信息
                handleRegisterGiftResult(resultData, errorCode);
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
    private void handleRegisterGiftResult(Bundle resultData, int errorCode) {
        JSONObject jResponse = null;
        JSONObject info = null;
        try {
            // A missing bundle or an empty "data" string sets success to false with the fixed
            // network-failure message and leaves info null.
            if (resultData != null && !TextUtils.isEmpty(resultData.getString("data"))) {
                jResponse = new JSONObject(resultData.getString("data"));
                if (jResponse != null) {
                    // 处理收到的响应
                    info = BrivoViaClientJSBridge.handleRegisterGiftResult(resultInfo, requestParams, jResponse);
                }
            } else {
                success = false;
                errorMessage = "网络连接失败,请确认后重试";
            }
            // 广播给前台
            BrivoViaClientJSBridge.notifyGiftChange(info);
        } catch (Exception e) {
            success = false;
            errorMessage = e.getMessage();
            Logger.error(e);
        }

        // 回调js
        if (info != null) {
            JsBridgeDispatcher.sendCallback(browserTab, callbackId, info);
        } else {
            BrivoViaClientJSBridge.callbackJS(browserTab, callbackId, success, errorMessage, resultInfo);
        }
    }
}
