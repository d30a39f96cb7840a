/*
 * An abstract base that holds the context for its subclasses. Callers such as UninstallObserver
 * call send() before send(int), so lines queued just now are stored and go out in the same round.
 */
package cn.brivovia.game9.biz.stat;

import android.content.Context;

/**
 * A sender driven by StatSendThread: send() stores what is queued in memory, send(int) uploads
 * what is stored (type 1 on long intervals, type 2 otherwise).
 */
public abstract class StatTask {
    protected final Context context;

    public StatTask(Context context) {
        this.context = context;
    }

    protected abstract void send();

    protected abstract void send(int sendType);
}
