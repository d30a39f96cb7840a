/*
 * Sends a dredge request for a gift scene on behalf of an H5 page and answers the page's callback.
 * handleRedeemGift records the parameters, seeds resultInfo with the sceneId and sends the
 * request, using this object as listener. When request type 3801 finishes or fails,
 * handleRedeemResult parses the reply's "data" string through
 * BrivoViaClientJSBridge.handledredgeGiftResult. It then broadcasts the gift change and replies
 * with either the resulting info or a fallback.
 */
package cn.brivovia.game9.api.bridge.gift;

import android.os.Bundle;
import android.text.TextUtils;

import cn.brivovia.game9.api.bridge.JsBridgeDispatcher;
import cn.brivovia.game9.api.bridge.BrivoViaClientJSBridge;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.base.browser.BrowserTab;
import cn.brivovia.game9.lib.datadroid.requestmanager.Request;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.net.request.RequestFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 领取礼包Api
 * 
 */
public class RedeemGiftHandler implements cn.brivovia.game9.lib.datadroid.requestmanager.RequestListener {
    private BrowserTab browserTab;
    private String callbackId;
    /**
     * Holds the sceneId that is returned to the page when no info object is produced.
     */
    private JSONObject resultInfo;
    private JSONObject requestParams;
    private boolean success;
    private String errorMessage;

    public RedeemGiftHandler(BrowserTab browserTab) {
        this.browserTab = browserTab;
    }

    /**
     * 处理领取礼包请求
     * 
     * @param params
     */
    public void handleRedeemGift(JSONObject params) {
        try {

            resultInfo = new JSONObject();
            this.requestParams = params;
            if (params.has("callbackId"))
                callbackId = params.getString("callbackId");
            // A missing giftInfo or sceneId throws. The catch still answers the page by calling
            // handleRedeemResult with a null bundle, which takes the no-data branch, so the
            // exception text is replaced by the fixed network-failure message before the callback.
            JSONObject giftInfo = params.getJSONObject("giftInfo");
            resultInfo.put("sceneId", giftInfo.getString("sceneId"));

            String sceneId = giftInfo.getString("sceneId");
            // 发起领取请求
            Request request = RequestFactory.createDredgeRequest(sceneId);
            BrivoViaClientApplication.getInstance().getRequestSender().execute(request, this);

        } catch (JSONException e) {
            success = false;
            errorMessage = e.getMessage();
            Logger.error(e);
            handleRedeemResult(null, 200);
        }
    }

    @Override
    public void onRequestFinished(Request request, Bundle resultData) {
        switch (request.getRequestType()) {
            case 3801:
                // 处理从服务器返回的领取礼包的信息
                handleRedeemResult(resultData, 200);
                break;
        }

    }

    @Override
    public void onRequestError(Request request, Bundle resultData, int errorCode, int errorType) {
        switch (request.getRequestType()) {
            case 3801:
                // 处理从服务器返回的领取礼包的信息
                handleRedeemResult(resultData, errorCode);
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
    private void handleRedeemResult(Bundle resultData, int errorCode) {
        JSONObject jResponse = null;
        JSONObject info = null;
        try {
            // A missing bundle or an empty "data" string counts as failure: info stays null,
            // success is false and the fixed message is used.
            if (resultData != null && !TextUtils.isEmpty(resultData.getString("data"))) {
                jResponse = new JSONObject(resultData.getString("data"));
                if(jResponse != null){
                    info = BrivoViaClientJSBridge.handledredgeGiftResult(resultInfo, requestParams, jResponse);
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
