/*
 * Asks the server for an incremental count since a given time. The caller's lastTime string is
 * sent as data, and parseResponse returns incrCount and currTime from the reply. An unsuccessful
 * reply throws DataException. A successful reply that lacks a field is logged and returns whatever
 * was copied before the failure.
 */
package cn.brivovia.game9.net.operation;

import android.content.Context;
import android.os.Bundle;

import cn.brivovia.game9.lib.datadroid.exception.ConnectionException;
import cn.brivovia.game9.lib.datadroid.exception.DataException;
import cn.brivovia.game9.lib.datadroid.requestmanager.Request;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.net.model.NetResponse;
import cn.brivovia.game9.net.model.RequestBody;
import cn.brivovia.game9.net.cache.CachedRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class IncrementalCountOperation extends NetOperation {
    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
        
        final String url = NetUrlHelper.getUrl(request.getRequestPath());
        final CachedRequest cachedRequest = new CachedRequest(context, url, request);
        cachedRequest.setEncrypt(true);
        cachedRequest.setGzip(true);

        JSONObject jsonData = new JSONObject();
        RequestBody body = NetUrlHelper.createRequestBody(context);
        try {
            // lastTime is sent as a string, exactly as the request holds it. If the put fails, the
            // error is logged and the body is sent without data.
            jsonData.put("lastTime", request.getString("lastTime"));
            body.setData(jsonData);
        } catch (JSONException e) {
            Logger.error(e);
        }

        cachedRequest.setBody(body.toString());
        
        cn.brivovia.game9.lib.datadroid.network.ConnectionResult response = cachedRequest.connect();
        return handleResponse(request, response.body);
    }

    @Override
    protected Bundle parseResponse(NetResponse responseJson) throws DataException {
        Bundle result = new Bundle();
        if (!responseJson.isSuccess()) {
            throw new DataException();
        }
        
        JSONObject jsonObj = (JSONObject) responseJson.getData();
        try {
            // Fields are read in order. If incrCount parses but currTime is missing, the Bundle
            // holds only incrCount; if incrCount is missing, it holds neither.
            final int incrCount = jsonObj.getInt("incrCount");
            result.putInt("incrCount", incrCount);
            // getLong also accepts a numeric string or a double here, because org.json coerces
            // values when reading them.
            final long currTime = jsonObj.getLong("currTime");
            result.putLong("currTime", currTime);
        } catch (JSONException e) {
            Logger.error(e);
        }
        
        return result;
    }

}
