/*
 * Handles the server's answer to a request to follow one game. If the reply code is 5000014, or
 * the request fails, the answer goes only to the optional StatusListener's onError and local state
 * is left alone. Otherwise the game is first stored through InterestedGameManager and then the
 * code and message are passed to onStatusChanged.
 */
package cn.brivovia.game9.biz.download.impl;

import android.os.Bundle;

import cn.brivovia.game9.biz.download.callback.StatusListener;
import cn.brivovia.game9.lib.datadroid.requestmanager.Request;
import cn.brivovia.game9.lib.datadroid.requestmanager.RequestListener;
import cn.brivovia.game9.model.pojo.InterestedGame;
import cn.brivovia.game9.net.model.NetResponse;

/**
 * 关注游戏请求（7000）的结果：成功时把游戏加入本地关注表；5000014（需要重新登录）交给监听者重试。
 */
class FollowCallback implements RequestListener {
    final InterestedGameManager manager;
    final InterestedGame game;
    final boolean informChange;
    final StatusListener listener;

    FollowCallback(InterestedGameManager manager, InterestedGame game, boolean informChange, StatusListener listener) {
        this.manager = manager;
        this.game = game;
        this.informChange = informChange;
        this.listener = listener;
    }

    @Override
    public void onRequestFinished(Request request, Bundle resultData) {
        // The whole reply is read from the "result" string in the bundle; the code and message
        // both come from this parsed NetResponse.
        NetResponse response = new NetResponse(resultData.getString("result"));
        if (response.getCode() == 5000014) {
            if (listener != null) {
                listener.onError(response.getCode(), response.getMsg());
            }
            return;
        }
        // Every code other than 5000014 reaches this line, so the game is stored whatever that
        // code is.
        manager.addInterestedGame(game, informChange);
        if (listener != null) {
            listener.onStatusChanged(response.getCode(), response.getMsg());
        }
    }

    @Override
    public void onRequestError(Request request, Bundle resultData, int statusCode, int errorType) {
        if (listener != null) {
            // A failed request has no server message, so an empty one is sent along with the
            // request's status code.
            listener.onError(statusCode, "");
        }
    }
}
