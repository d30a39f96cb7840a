/*
 * Runnable that runs one upload pass of the given send type over every registered StatTask, then
 * clears the owner's sending flag.
 */
package cn.brivovia.game9.biz.stat;

import cn.brivovia.game9.module.log.Logger;

import java.util.List;

class StatSendTask implements Runnable {

    final StatSendThread owner;
    final int sendType;

    StatSendTask(StatSendThread owner, int sendType) {
        this.owner = owner;
        this.sendType = sendType;
    }

    @Override
    public void run() {
        try {
            // An exception from one sender skips the senders after it in this pass.
            for (StatTask sender : StatSendThread.senders)
                sender.send(sendType);
        } catch (Exception e) {
            Logger.error(e);
        } finally {
            // Clearing sending in finally lets StatSendThread schedule the next pass even after a
            // failure.
            owner.sending = false;
        }
    }
}
