/*
 * Ensures the foreground side is bound to BackProcMessenger, then passes one message to
 * IpcBridge.sendMessage. It binds only when owner.connectState is -1, placing a Messenger over
 * owner.handler in the intent under fore_messenger. While the state is 0 it blocks on owner.lock
 * until notified.
 */
package cn.brivovia.game9.module.ipc;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.os.Messenger;

import cn.brivovia.game9.module.log.Logger;

class BindTask implements Runnable {
    private Message message;
    final IpcBridge owner;

    public BindTask(IpcBridge outer, Message message) {
        this.owner = outer;
        this.message = message;
    }

    @Override
    public void run() {
        Intent bindIntent;
        // -1: not yet bound, 0: binding to the background process in progress
        if (this.owner.connectState == -1) {
            // Set to 0 before binding, so later tasks skip the bind and wait instead.
            this.owner.connectState = 0;
            Logger.debug("Ipc#Messenger:start connectToBackProc#", new Object[0]);
            bindIntent = new Intent(this.owner.context, BackProcMessenger.class);
            bindIntent.putExtra("fore_messenger", new Messenger(this.owner.handler));
            this.owner.context.bindService(bindIntent, this.owner.connection, Context.BIND_AUTO_CREATE);
        }
        // The state is checked again under the lock, so a task that arrives after the connection
        // has finished does not wait. An interrupted wait is logged, and the message is still
        // sent.
        synchronized (this.owner.lock) {
            if (this.owner.connectState == 0) {
                try {
                    Logger.debug("Ipc#Messenger:wait for connect background success#", new Object[0]);
                    this.owner.lock.wait();
                } catch (InterruptedException ex) {
                    Logger.error("Ipc#Messenger:run conn task error# exception:" + ex);
                }
            }
        }
        // Reached after the wait ends, is interrupted or is skipped; connectState is not checked
        // again before sending.
        this.owner.sendMessage(this.message);
    }
}
