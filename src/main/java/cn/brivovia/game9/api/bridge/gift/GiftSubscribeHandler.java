/*
 * Sends a cancel request for the gift scene named in a JS bridge message and reports the outcome
 * to the page's callback. handleGiftRequest stores the incoming JSON, the callback id and a result
 * object seeded with sceneId. It then hands the request to the application's request sender, with
 * this object as the listener. The listener methods route request type 4201 into notifyResult,
 * which replies either with the bridge-processed result or with a plain success/error callback.
 * All of this is per-instance state, so a second handleGiftRequest before the first reply arrives
 * overwrites it.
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

/**
 * 礼包取消订阅请求处理
 */
public class GiftSubscribeHandler implements RequestListener {

    private BrowserTab browserTab;

    private String callbackId;

    /**
     * Reply payload for JS; it carries sceneId and is passed to both handleUnsubscriResult and
     * callbackJS.
     */
    private JSONObject resultJson;

    private JSONObject requestJson;

    private boolean success;

    /**
     * Read by callbackJS only when no processed result object was produced.
     */
    private String errorMessage;

    public GiftSubscribeHandler(BrowserTab webView) {
        browserTab = webView;
    }

    public void handleGiftRequest(JSONObject jsonObj) {
        try {
            resultJson = new JSONObject();
            requestJson = jsonObj;
            // callbackId is optional; when it is absent the field keeps whatever value it already
            // had.
            if (jsonObj.has("callbackId")) {
                callbackId = jsonObj.getString("callbackId");
            }
            // A missing giftInfo or sceneId throws JSONException, so the request is never sent and
            // the catch block reports the failure to JS.
            JSONObject obj = jsonObj.getJSONObject("giftInfo");
            resultJson.put("sceneId", obj.getString("sceneId"));
            String sceneId = obj.getString("sceneId");
            String imei = GameUtil.getImei(BrivoViaClientApplication.getInstance().getApplicationContext());
            // A missing IMEI is sent as an empty string, so the request factory always receives a
            // non-null value.
            if (imei == null) {
                imei = "";
            }
            // The answer comes back later on this object through onRequestFinished or
            // onRequestError.
            BrivoViaClientApplication.getInstance().getRequestSender().execute(RequestFactory.createCancelActivityRequest(sceneId, imei), this);
        } catch (JSONException e) {
            success = false;
            errorMessage = e.getMessage();
            Logger.error(e);
            notifyResult(null, 200);
        }
    }

    @Override
    public void onRequestFinished(Request request, Bundle bundle) {
        // Only request type 4201 is answered; any other type reaches this listener without
        // producing a JS callback.
        switch (request.getRequestType()) {
            case 4201:
                notifyResult(bundle, 200);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestError(Request request, Bundle bundle, int errorCode, int errorType) {
        switch (request.getRequestType()) {
            case 4201:
                notifyResult(bundle, errorCode);
                break;
            default:
                break;
        }
    }

    /**
     * 通知礼包状态改变请求处理结果
     *
     * @param bundle
     * @param httpStatusCode
     */
    private void notifyResult(Bundle bundle, int httpStatusCode) {
        JSONObject o = null;
        try {
            // A missing or empty "data" string is treated as a network failure and gets the fixed
            // error text.
            if (bundle != null && !TextUtils.isEmpty(bundle.getString("data"))) {
                JSONObject j = new JSONObject(bundle.getString("data"));
                if (j != null) {
                    o = BrivoViaClientJSBridge.handleUnsubscriResult(resultJson, requestJson, j);
                }
            } else {
                success = false;
                errorMessage = "网络连接失败,请确认后重试";
            }
            // notifyGiftChange is called even when o is null, for example after a network failure.
            BrivoViaClientJSBridge.notifyGiftChange(o);
        } catch (Exception e) {
            success = false;
            errorMessage = e.getMessage();
            Logger.error(e);
        }

        // A processed result is sent as is; otherwise JS receives the success flag, errorMessage
        // and resultJson.
        if (o != null) {
            JsBridgeDispatcher.sendCallback(browserTab, callbackId, o);
        } else {
            BrivoViaClientJSBridge.callbackJS(browserTab, callbackId, success, errorMessage, resultJson);
        }
    }
}
