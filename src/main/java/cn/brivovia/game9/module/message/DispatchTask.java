/*
 * Runs one listener's handling of one pumped message on a worker thread, then counts the message
 * down and returns it to the pool after its last listener.
 */
package cn.brivovia.game9.module.message;

import cn.brivovia.game9.module.log.Logger;

class DispatchTask implements Runnable {

    final MessagePump pump;

    final MessageListener listener;

    final Message2 message;

    DispatchTask(MessagePump pump, MessageListener listener, Message2 message) {
        this.pump = pump;
        this.listener = listener;
        this.message = message;
    }

    @Override
    public void run() {
        try {
            listener.onMessage(message);
        } catch(Exception e) {
            Logger.error(e);
        }

        // Runs even when the listener threw, because the exception is caught above.
        if (--message.pendingCount == 0) {
            message.recycle();
        }

    }

}
