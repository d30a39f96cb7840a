/*
 * Runs its own low-priority thread that takes posted messages from a priority queue and fans each
 * one out to the listeners registered for its event type. Each listener call is handed to
 * ThreadPools as a DispatchTask. Listeners are held through weak references in per-type lists
 * indexed by EventType ordinal. Registration, removal and the dispatch step all synchronize on the
 * pump, so a list is not changed while it is being walked. The constructor starts the thread, and
 * posting a DESTROY_MESSAGE_PUMP message ends its loop.
 */
package cn.brivovia.game9.module.message;

import cn.brivovia.game9.lib.thread.ThreadPools;
import cn.brivovia.game9.module.log.Logger;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * 消息监听管理
 */
public class MessagePump extends Thread {

    private PriorityBlockingQueue queue;

    private List listenersByType; // Indexed by EventType ordinal

    public MessagePump() {
        setName(getClass().getSimpleName());
        queue = new PriorityBlockingQueue(10, new MessageComparator(this));
        // Pre-fills one null slot per EventType so get and set by ordinal stay in range; a type's
        // list is created on its first addListener.
        listenersByType = new ArrayList(Collections.nCopies(EventType.values().length, null));
        start();
    }

    /* (non-Javadoc)
     * @see java.lang.Thread#run()
     */
    @Override
    public void run() {
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
        dispatchLoop();
        Logger.log("%s destroyed MessagePump", "MessagePump#");
    }

    /**
     * 添加消息监听
     * 
     * @param type 消息类型
     * @param listener 消息监听
     */
    public synchronized void addListener(EventType type, MessageListener listener) {
        List listeners = (List) listenersByType.get(type.ordinal());
        if (listeners == null) {
            listeners = new ArrayList(1);
            listenersByType.set(type.ordinal(), listeners);
        }

        // Duplicates are found by identity, so registering the same listener twice for a type
        // leaves one entry.
        if (indexOfListener(listener, listeners) == -1) {
            listeners.add(new WeakReference(listener));
        }
    }
    
    private int indexOfListener(MessageListener listener, List listeners){
        try {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                Object o = ((WeakReference) listeners.get(i)).get();
                if (o == listener) {
                    return i;
                }
            }
        } catch (Exception e) {}
        return -1;
    }

    /**
     * 移除指定消息的监听
     * 
     * @param type 消息类型
     * @param listener 监听器
     */
    public synchronized void removeListener(EventType type, MessageListener listener) {
        List listeners = (List) listenersByType.get(type.ordinal());

        if (listeners != null) {
            
            int idx = indexOfListener(listener, listeners);
            if(idx != -1) {
                listeners.remove(idx);
            }
        }
    }

    /**
     * 从所有消息类型中移除该监听,不建议使用该方法。请只有在某些特定的情况下使用
     * 
     * @param listener
     */
    @Deprecated
    public synchronized void removeListenerFromAll(MessageListener listener) {
        EventType[] types = EventType.values();
        for (int i = 0; i < types.length; i++) {
            removeListener(types[i], listener);
        }
    }

    public void post(EventType type, Object data) {
        queue.put(Message2.obtain(type, data, 1, null));
    }

    public void post(EventType type, Object data, int priority) {
        queue.put(Message2.obtain(type, data, priority, null));
    }

    public void post(EventType type, Object data, int priority, Object ex) {
        queue.put(Message2.obtain(type, data, priority, ex));
    }

    private void dispatchLoop() {
        while (true) {
            try {
                Message2 msg = (Message2) queue.take();
                // The destroy message leaves the loop before any listener lookup, so it is neither
                // delivered nor recycled.
                if (msg.type == EventType.DESTROY_MESSAGE_PUMP) { // Destroy this thread
                    break;
                }

                synchronized (this) {
                    List listeners = (List) listenersByType.get(msg.type.ordinal());
                    if (listeners != null && listeners.size() > 0) {
                        // Counts every entry, including cleared references; each cleared one is
                        // removed and subtracted below. With 3 entries and 1 cleared, 2 tasks are
                        // posted and the count drops by 1 for the dead entry.
                        msg.pendingCount = listeners.size();
                        for (int i = 0; i < listeners.size(); i++) {
                            WeakReference weak = (WeakReference) listeners.get(i);
                            MessageListener listener = (MessageListener) weak.get();
                            if (listener == null) {
                                listeners.remove(i);
                                // Steps back because remove shifts the next entry into slot i.
                                i--;
                                if (--msg.pendingCount == 0) { // No pending listeners waiting
                                    msg.recycle();
                                }
                                continue;
                            }
                            ThreadPools.post(new DispatchTask(this, listener, msg));
                        }

                    } else {
                        // No listener for this type, so the message goes straight back to the
                        // pool.
                        msg.recycle();
                    }
                }
            } catch (Exception e) {
                // Errors are logged and the loop continues, so one failing message does not stop
                // the pump.
                Logger.error(e);
            }
        }

    }
}
