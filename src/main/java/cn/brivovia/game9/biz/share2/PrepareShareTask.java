/*
 * First step of an asynchronous share, started through ThreadPools.runOnPool: fills the share
 * parameters, then posts FinishShareTask through ThreadPools.post.
 */
package cn.brivovia.game9.biz.share2;

import cn.brivovia.game9.lib.thread.ThreadPools;

class PrepareShareTask implements Runnable {

    final ShareAction action;

    PrepareShareTask(ShareAction action) {
        this.action = action;
    }

    @Override
    public void run() {
        action.prepareShareParams();
        ThreadPools.post(new FinishShareTask(this));
    }
}
