/*
 * Uses BatchFollowCallback unchanged for a single-game unfollow; the constructor only passes on
 * its manager, listener, context and follow flag.
 */
package cn.brivovia.game9.biz.download.impl;

import android.content.Context;

import cn.brivovia.game9.biz.download.callback.StatusListener;

/**
 * 取消关注一个游戏的请求（7001）的结果：与多个游戏的结果一样处理，成功取消的游戏从本地关注表移除。
 */
class UnfollowCallback extends BatchFollowCallback {

    UnfollowCallback(InterestedGameManager manager, StatusListener listener, Context context, boolean isFollowed) {
        super(manager, listener, context, isFollowed);
    }
}
