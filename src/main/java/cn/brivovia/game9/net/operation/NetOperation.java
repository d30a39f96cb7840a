package cn.brivovia.game9.net.operation;

import android.os.Bundle;

import cn.brivovia.game9.lib.datadroid.exception.DataException;
import cn.brivovia.game9.lib.datadroid.service.Operation;
import cn.brivovia.game9.lib.datadroid.requestmanager.Request;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.net.model.NetResponse;

/**
 * Base of the operations that read a JSON reply: the reply text is parsed into a NetResponse and
 * handed to parseResponse.
 */
public abstract class NetOperation implements Operation {

    protected Bundle handleResponse(Request request, String body) throws DataException {
        Logger.debug("Request %d (%s) reply: %s", request.getRequestType(), request.getRequestPath(), body);
        return parseResponse(new NetResponse(body));
    }

    protected abstract Bundle parseResponse(NetResponse response) throws DataException;
}
