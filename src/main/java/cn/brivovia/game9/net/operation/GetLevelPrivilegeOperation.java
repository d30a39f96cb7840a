/*
 * Fetches privilege details for one user level. execute sends {"level": n} from the Request's
 * "level" in an encrypted, gzipped body. parseResponse puts the parsed UserLevelPrivilegeInfo
 * under "privilegeInfo" on success. It throws DataException only when the response is neither
 * successful nor empty.
 */
package cn.brivovia.game9.net.operation;

import android.content.Context;
import android.os.Bundle;

import cn.brivovia.game9.lib.datadroid.exception.ConnectionException;
import cn.brivovia.game9.lib.datadroid.exception.DataException;
import cn.brivovia.game9.lib.datadroid.requestmanager.Request;
import cn.brivovia.game9.model.parcel.usercenter.UserLevelPrivilegeInfo;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.net.cache.CachedRequest;
import cn.brivovia.game9.net.model.NetResponse;
import cn.brivovia.game9.net.model.RequestBody;

import org.json.JSONObject;

public class GetLevelPrivilegeOperation extends NetOperation {

    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException, DataException {

        String url = NetUrlHelper.getUrl(request.getRequestPath());
        CachedRequest cachedRequest = new CachedRequest(context, url, request);
        cachedRequest.setEncrypt(true);
        cachedRequest.setGzip(true);

        RequestBody requestBody = NetUrlHelper.createRequestBody(context);
        try {
            JSONObject json_data = new JSONObject();
            json_data.put("level", request.getInt("level"));
            requestBody.setData(json_data);
        } catch (Exception e) {
            Logger.warn(e);
        }

        // Logs the full request body before it is sent.
        Logger.debug(requestBody.toString());
        cachedRequest.setBody(requestBody.toString());

        cn.brivovia.game9.lib.datadroid.network.ConnectionResult response = cachedRequest.connect();
        Logger.debug(response.body);

        return handleResponse(request, response.body);
    }

    @Override
    protected Bundle parseResponse(NetResponse response) throws DataException {
        Bundle bundle = new Bundle();
        if (response.isSuccess()) {
            // Data that is not an object throws ClassCastException, not DataException.
            JSONObject result = (JSONObject) response.getData();
            if(result != null) {
                bundle.putParcelable("privilegeInfo", UserLevelPrivilegeInfo.parseLevelPrivilege(result));
            }
        }
        // Checked after parsing, so a response that passes isSuccessOrEmpty but not isSuccess
        // returns an empty bundle without throwing.
        if (!response.isSuccessOrEmpty()) {
            throw new DataException();
        }

        return bundle;
    }

}
