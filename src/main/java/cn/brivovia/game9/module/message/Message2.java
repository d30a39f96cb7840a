/*
 * Holds one pumped message (event type, payload, priority, extra object and a count of listeners
 * still to handle it) and reuses instances through a static pool shared by all threads. Callers
 * get instances from obtain, which takes a pooled message or builds a new one, and hand them back
 * with recycle, which clears the fields.
 */
package cn.brivovia.game9.module.message;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 消息对象2
 * 
 * <pre>
 * 消息尽量不要持有activity的强引用;消息重用，避免gc。
 * </pre>
 * 
 * 
 */
public class Message2 {
    /** The type. */
    public EventType type;
    
    /** The data. */
    public Object payload;
    
    /** The priority. */
    public int priority;
    
    public Object extra;

    /** The pending count, number of listeners waiting for this message */
    public int pendingCount;

    private static ConcurrentLinkedQueue pool = new ConcurrentLinkedQueue();

    public Message2(EventType type, Object payload, int priority, Object extra) {
        this.type = type;
        this.payload = payload;
        this.priority = priority;
        this.extra = extra;
    }

    public void reset() {
        type = EventType.NONE;
        payload = null;
        priority = 1;
        extra = null;
    }

    public void recycle() {
        // Past 15 pooled messages the instance is simply dropped and left to the garbage
        // collector.
        if (pool.size() < 15) {
            reset();
            pool.add(this);
        }
    }
    
    public static Message2 obtain(EventType type, Object payload, int priority, Object extra) {
        Message2 msg = (Message2) pool.poll();
        if (msg == null) {
            msg = new Message2(type, payload, priority, extra);
        } else {
            msg.type = type;
            msg.payload = payload;
            msg.priority = priority;
            msg.extra = extra;
        }
        return msg;
    }
}
