/*
 * Posts an encrypted, gzipped request whose data field is an empty JSON object, through
 * CachedRequest. When the Request enables memory caching, the answer may come from the cache.
 * execute passes the raw body to handleResponse. parseResponse turns a successful response into a
 * Bundle holding the data object, as a JSON string, under "data".
 */
package cn.brivovia.game9.net.operation;

import android.content.Context;
import android.os.Bundle;

import cn.brivovia.game9.lib.datadroid.exception.ConnectionException;
import cn.brivovia.game9.lib.datadroid.exception.DataException;
import cn.brivovia.game9.lib.datadroid.requestmanager.Request;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.net.cache.CachedRequest;
import cn.brivovia.game9.net.model.NetResponse;
import cn.brivovia.game9.net.model.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class GetBookMsgOperation extends NetOperation {

    @Override
    public Bundle execute(Context context, Request netRequest) throws ConnectionException, DataException {

        String url = NetUrlHelper.getUrl(netRequest.getRequestPath());
        CachedRequest request = new CachedRequest(context, url, netRequest);
        request.setEncrypt(true);
        request.setGzip(true);

        JSONObject dataJson = new JSONObject();
        RequestBody body = NetUrlHelper.createRequestBody(context);
        try {
            // A failure here is only logged, and the request is still sent with whatever the body
            // holds.
            body.setData(dataJson);
        } catch (JSONException e) {
            Logger.warn(e);
        }

        request.setBody(body.toString());

        Logger.debug("%s GetBookMsgOperation execute body : %s", "BookGift#", body);
        // On a cache hit this body is the stored copy, and no notify command from it is
        // dispatched.
        cn.brivovia.game9.lib.datadroid.network.ConnectionResult result = request.connect();
        Logger.debug("%s GetBookMsgOperation execute result body : %s", "BookGift#", result.body);

        return handleResponse(netRequest, result.body);
    }


    @Override
    protected Bundle parseResponse(NetResponse response) throws DataException {
        Bundle result = new Bundle();
        if (!response.isSuccess()) {
            // Any unsuccessful response becomes a DataException with no message, so no partial
            // bundle is returned.
            throw new DataException();
        }
        // Assumes data is a JSON object on success. Any other type throws ClassCastException, not
        // DataException.
        result.putString("data", ((JSONObject) response.getData()).toString());

        return result;
    }
}
