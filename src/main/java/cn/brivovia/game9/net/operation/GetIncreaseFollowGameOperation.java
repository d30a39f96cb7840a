/*
 * Fetches follow changes for the current account since the last sync time stored in preferences.
 * execute sends that time as "lastTime" in an encrypted, gzipped body. parseResponse rejects
 * unsuccessful responses with a DataException. It then parses the data array into InterestedGame
 * objects tagged with the current ucid, split by isFollow into "follow_list" and "unFollow_list".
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
import cn.brivovia.game9.net.model.RequestBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取关注游戏增量及删除列表
 * 
 */
public class GetIncreaseFollowGameOperation extends NetOperation {

    @Override
    public Bundle execute(Context context, Request netRequest)
            throws ConnectionException, DataException {
        
        String url = NetUrlHelper.getUrl(netRequest.getRequestPath());
        CachedRequest request = new CachedRequest(context, url, netRequest);
        request.setEncrypt(true);
        request.setGzip(true);
      
        
        JSONObject dataJson = new JSONObject();
        RequestBody body = NetUrlHelper.createRequestBody(context);
        try {
            // The int ucid becomes a string so it can prefix the preference key.
            String ucId = BrivoViaClientApplication.getInstance().getAccountManager().getUcid() + "";
            // Example: for ucid 123 the key is "123last_sync_follow_time". If nothing is stored
            // under it, -1 is sent. This operation only reads the value.
            dataJson.put("lastTime", BrivoViaClientApplication.getInstance().getPrefs().getLong(ucId + "last_sync_follow_time", -1));
            body.setData(dataJson);
        } catch (JSONException e) {
            Logger.warn(e);
        }
        
        request.setBody(body.toString());

        cn.brivovia.game9.lib.datadroid.network.ConnectionResult result = request.connect();
        
        Logger.debug("%s GetIncreaseFollowGameOperation get result %s", "follow", result.body);
        
        return handleResponse(netRequest, result.body);
    }

    @Override
    protected Bundle parseResponse(NetResponse response) throws DataException {
        Bundle result = new Bundle();
        
        if (!response.isSuccess()) {
            throw new DataException();
        }
        
        try {
            // Read at parse time, so the tag reflects the account current when the response
            // arrives.
            int ucId = BrivoViaClientApplication.getInstance().getAccountManager().getUcid();
            
            JSONArray json = (JSONArray) response.getData();
            
            List<InterestedGame> followGames = new ArrayList<InterestedGame>();
            List<InterestedGame> removedGames = new ArrayList<InterestedGame>();
            int lengh = json.length();
            for (int i = 0; i < lengh; i++) {
                JSONObject object = json.getJSONObject(i);
                InterestedGame game = InterestedGame.parse(object);
                game.ucId = ucId;
                // Example: elements followed, unfollowed, followed give two games in follow_list
                // and one in unFollow_list.
                if(game.isFollow)
                    followGames.add(game);
                else
                    removedGames.add(game);
            }
            // Both lists are added only after the loop, so an exception on any element leaves the
            // bundle with neither key.
            result.putParcelableArrayList("follow_list", (ArrayList<? extends Parcelable>) followGames);
            result.putParcelableArrayList("unFollow_list", (ArrayList<? extends Parcelable>) removedGames);
        } catch (Exception e) {
            // Data that is not an array or an element that is not an object is only logged, and
            // the caller gets an empty bundle rather than a DataException.
            Logger.error(e);
        }

        return result;
    }
}
