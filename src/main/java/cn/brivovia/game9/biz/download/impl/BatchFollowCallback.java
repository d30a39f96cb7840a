/*
 * Applies a batch follow result to local state. Each game the response marks successful is passed
 * to InterestedGameManager.followGameById with the isFollowed flag given at creation. Then the
 * response state goes to the StatusListener. On a request error nothing local changes and the
 * listener gets only the status code.
 */
package cn.brivovia.game9.biz.download.impl;

import android.content.Context;
import android.os.Bundle;

import cn.brivovia.game9.biz.download.callback.StatusListener;
import cn.brivovia.game9.lib.datadroid.requestmanager.Request;
import cn.brivovia.game9.lib.datadroid.requestmanager.RequestListener;
import cn.brivovia.game9.net.model.ResultState;
import cn.brivovia.game9.model.pojo.FollowResult;

import java.util.ArrayList;

/**
 * 取消关注多个游戏的请求（7001）的结果：每个成功取消的游戏从本地关注表移除。
 */
class BatchFollowCallback implements RequestListener {
    final InterestedGameManager manager;
    final StatusListener listener;
    final Context context;
    final boolean isFollowed;

    BatchFollowCallback(InterestedGameManager manager, StatusListener listener, Context context, boolean isFollowed) {
        this.manager = manager;
        this.listener = listener;
        this.context = context;
        this.isFollowed = isFollowed;
    }

    @Override
    public void onRequestFinished(Request request, Bundle resultData) {
        // "list" 中 isSuccess 为1的游戏从本地移除
        ArrayList list = resultData.getParcelableArrayList("list");
        // A missing list skips the loop, but the state is still reported below. Each entry is cast
        // to FollowResult.
        for (int i = 0; list != null && i < list.size(); i++) {
            FollowResult result = (FollowResult) list.get(i);
            if (result.isSuccess == 1) {
                manager.followGameById(context, result.gameId, "", isFollowed);
            }
        }
        ResultState state = resultData.getParcelable("state");
        if (listener != null) {
            // Without a state, the listener receives code 0 and an empty message.
            listener.onStatusChanged(state != null ? state.code : 0, state != null ? state.msg : "");
        }
    }

    @Override
    public void onRequestError(Request request, Bundle resultData, int statusCode, int errorType) {
        if (listener != null) {
            // The error message is always empty; only the status code is passed on.
            listener.onError(statusCode, "");
        }
    }
}
