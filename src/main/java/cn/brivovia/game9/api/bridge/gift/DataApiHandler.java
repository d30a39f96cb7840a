/*
 * Forwards a network request from an H5 page through the app's request sender and returns the raw
 * response text to that page's JavaScript callback. handleRequest reads url, data, page, service,
 * cache and options.reqId/groupId from the bridge parameters. It builds a URL request tagged with
 * the tab's key and registers this object as the listener. When request type 3101 finishes or
 * fails, the response string goes to sendResponse, which builds an error envelope if that string
 * is empty.
 */
package cn.brivovia.game9.api.bridge.gift;

import android.os.Bundle;
import android.text.TextUtils;

import cn.brivovia.game9.api.bridge.JsBridgeDispatcher;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.base.browser.BrowserTab;
import cn.brivovia.game9.lib.datadroid.requestmanager.Request;
import cn.brivovia.game9.lib.util.IoUtils;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.net.model.NetResponse;
import cn.brivovia.game9.net.operation.H5DataApiOperation;
import cn.brivovia.game9.net.request.RequestFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 网络数据处理Api
 * 
 */
public class DataApiHandler implements cn.brivovia.game9.lib.datadroid.requestmanager.RequestListener {
    private BrowserTab browserTab;
    /**
     * Set by handleRequest and read by sendResponse when the reply arrives; a second handleRequest
     * on the same instance before the first reply overwrites it, so both replies then go to the
     * newer callback id.
     */
    private String callbackId;

    public DataApiHandler(BrowserTab browserTab) {
        this.browserTab = browserTab;
    }

    /**
     * 转发网络请求
     * 
     * @param params
     */
    public void handleRequest(JSONObject params) {
        try {
            Logger.debug("%s Params: %s", "DataApi#", params);
            // Defaults used when a key is absent: an empty url and service, "{}" for data and
            // page, and cache strategy 0.
            String url = "";
            String data = "{}";
            String page = "{}";
            String payType = "";
            int cacheStrategy = 0;
            if (params.has("callbackId"))
                callbackId = params.getString("callbackId");
            if (params.has("url"))
                url = params.getString("url");
            if (params.has("data"))
                data = params.getString("data");
            if (params.has("page"))
                page = params.getString("page");
            if (params.has("service"))
                payType = params.getString("service");
            if (params.has("cache")) {
                // getInt throws JSONException when "cache" holds a non-numeric value; the catch
                // then only logs, so no request is sent and the page gets no callback.
                cacheStrategy = params.getInt("cache");
            }
            
            JSONObject options = IoUtils.getJSONObject(params, "options");
            String reqId = IoUtils.getString(options, "reqId");
            String groupId = IoUtils.getString(options, "groupId");
            
            Request request = RequestFactory.createUrlRequest(url, data, page, payType, cacheStrategy);
            request.setRequestId(reqId);
            request.setGroupId(groupId);
            request.setCallerId(browserTab.getKey());

            Logger.debug("DataApiTest# dataApi start execute params=" + params.toString());
            BrivoViaClientApplication.getInstance().getRequestSender().execute(request, this);
        } catch (JSONException e) {
            Logger.error(e);
        }
    }

    @Override
    public void onRequestFinished(Request request, Bundle resultData) {
        Logger.debug("%s RequestType: %d", "DataApi#", request.getRequestType());
        Logger.debug("DataApiTest# dataApi network return result=" + resultData.getString(H5DataApiOperation.responseKey));
        // Only request type 3101 produces a reply to the page; any other type reaching this
        // listener is ignored.
        switch (request.getRequestType()) {
            case 3101:
                // 返回数据给H5
                sendResponse(resultData.getString(H5DataApiOperation.responseKey), 200);
                break;
        }
    }

    @Override
    public void onRequestError(Request request, Bundle resultData, int errorCode, int errorType) {
        Logger.debug("%s RequestType: %d", "DataApi#", request.getRequestType());
        switch (request.getRequestType()) {
            case 3101:
                // 返回错误给H5
                sendResponse(resultData.getString(H5DataApiOperation.responseKey), errorCode);
                break;
        }
    }

    private void sendResponse(String response, int statusCode) {
        Logger.debug("%s Response: %s statusCode: %d ", "DataApi#", response, statusCode);
        // An empty or null response is replaced by a NetResponse carrying the callback id, an
        // empty data object and an error of {code, msg}, where msg is the text NetResponse gives
        // for that code. For example, an error callback with code 500 and no body sends code 500,
        // and a success with no body sends code 200.
        if (TextUtils.isEmpty(response)) {
            try {
                JSONObject jData = new JSONObject("{}");
                JSONObject jError = new JSONObject();
                jError.put("code", statusCode);
                jError.put("msg", NetResponse.getErrorMessage(browserTab.getContext(), statusCode));
                NetResponse errorResponse = new NetResponse(callbackId, jData, jError);
                response = errorResponse.getJson().toString();
            } catch (JSONException e) {
                // If building the envelope fails, the empty response is still sent as it is.
                Logger.warn(e);
            }
        }
        Logger.debug("%s WebView hashcode: %d CallbackId: %s StatusCode: %d Response: %s", "DataApi#", browserTab.hashCode(), callbackId, statusCode, response);
        Logger.debug("DataApiTest# dataApi call back js response=" + response);
        JsBridgeDispatcher.sendCallbackRaw(browserTab, callbackId, response);

    }

}
