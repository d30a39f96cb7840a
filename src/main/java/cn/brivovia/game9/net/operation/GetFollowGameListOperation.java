/*
 * Fetches the followed-game list for the current account with an encrypted, gzipped body that
 * carries no data field. parseResponse rejects unsuccessful responses with a DataException.
 * Otherwise it turns each element of the data array into an InterestedGame and tags it with the
 * account's ucid. The games go into the bundle under "list".
 */
package cn.brivovia.game9.net.operation;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.lib.datadroid.exception.ConnectionException;
import cn.brivovia.game9.lib.datadroid.exception.DataException;
import cn.brivovia.game9.lib.datadroid.requestmanager.Request;
import cn.brivovia.game9.model.pojo.InterestedGame;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.net.cache.CachedRequest;
import cn.brivovia.game9.net.model.NetResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取关注游戏列表
 * 
 */
public class GetFollowGameListOperation extends NetOperation {

    @Override
    public Bundle execute(Context context, Request netRequest)
            throws ConnectionException, DataException {
        
        String url = NetUrlHelper.getUrl(netRequest.getRequestPath());
        CachedRequest request = new CachedRequest(context, url, netRequest);
        request.setEncrypt(true);
        request.setGzip(true);
        // Only the common request body is sent, with no data payload.
        String content = NetUrlHelper.createRequestBody(context).toString();
        request.setBody(content);
        
        cn.brivovia.game9.lib.datadroid.network.ConnectionResult result = request.connect();

        Logger.debug("%s GetFollowGameListOperation get result %s", "follow", result.body);
        
        return handleResponse(netRequest, result.body);
    }

    @Override
    protected Bundle parseResponse(NetResponse response) throws DataException {
        Bundle result = new Bundle();

        if (!response.isSuccess()) {
            throw new DataException();
        }

        try {
            // Data that is not an array throws ClassCastException, which the catch below logs, and
            // the bundle comes back without "list".
            JSONArray json = (JSONArray) response.getData();
            
            // The ucid is read at parse time, so the games are tagged with whichever account is
            // current when the response is parsed.
            int ucid = BrivoViaClientApplication.getInstance().getAccountManager().getUcid();
            List<InterestedGame> list = new ArrayList<InterestedGame>();

            int lengh = json.length();
            for (int i = 0; i < lengh; i++) {
                JSONObject object = json.getJSONObject(i);
                InterestedGame game = InterestedGame.parse(object);
                game.ucId = ucid;
                list.add(game);
            }
            // The list is built as an ArrayList, so this cast holds. Example: a data array of
            // three objects gives three entries.
            result.putParcelableArrayList("list", (ArrayList<? extends Parcelable>) list);
        } catch (Exception e) {
            // A failure on any element drops the whole list, since "list" is added only after the
            // loop finishes.
            Logger.error(e);
        }

        return result;
    }
}
