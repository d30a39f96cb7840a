package cn.brivovia.game9.biz.download.impl;

import android.content.Context;
import android.os.Bundle;

import cn.brivovia.game9.biz.download.callback.StatusListener;
import cn.brivovia.game9.lib.datadroid.requestmanager.Request;
import cn.brivovia.game9.lib.datadroid.requestmanager.c;
import cn.brivovia.game9.net.model.ResultState;

/**
 * 取消关注一个游戏的请求（7001）的结果：成功取消的游戏从本地关注表移除。
 */
class UnfollowCallback implements c {
    final InterestedGameManager manager;
    final StatusListener listener;
    final Context context;
    final boolean isFollowed;

    UnfollowCallback(InterestedGameManager manager, StatusListener listener, Context context, boolean isFollowed) {
        this.manager = manager;
        this.listener = listener;
        this.context = context;
        this.isFollowed = isFollowed;
    }

    @Override
    public void a(Request request, Bundle resultData) {
        BatchFollowCallback.removeUnfollowed(manager, context, resultData, isFollowed);
        ResultState state = resultData.getParcelable("state");
        if (listener != null) {
            listener.onStatusChanged(state != null ? state.code : 0, state != null ? state.msg : "");
        }
    }

    @Override
    public void a(Request request, Bundle resultData, int statusCode, int errorType) {
        if (listener != null) {
            listener.onError(statusCode, "");
        }
    }
}
