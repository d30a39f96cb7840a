/*
 * Answers an hfp request on the local HTTP server. It saves the token and its source first, then
 * returns the success callback JSON with a header that lets pages from any origin read the reply.
 */
package cn.brivovia.game9.biz.pullup;

import cn.brivovia.game9.api.bridge.BrivoViaClientJSBridge;

import fi.iki.elonen.NanoHTTPD;

/**
 * 本地HTTP服务收到 ?hfp= 时的应答
 */
class HfpHandler {
    static NanoHTTPD.Response buildResponse(String hfp, int source) {
        HfpHelper.saveHfp(hfp, source);
        NanoHTTPD.Response response = NanoHTTPD.newFixedLengthResponse(
                BrivoViaClientJSBridge.genCallbackJsonForSocketService(true, null, null).toString());
        response.addHeader("Access-Control-Allow-Origin", "*");
        return response;
    }
}
