/*
 * Routes messages between a page and its child panels by MainMessage type, keyed by the enum
 * constant's ordinal. A panel calls obtainMessage to get an android Message whose what is that
 * ordinal, which also signs the panel up for the type. sendMessage posts the message to a
 * main-looper Handler that calls handleMessage. A subclass passes results to notifyListeners,
 * which reaches every listener signed up for the message's what.
 */
package cn.brivovia.game9.biz.main;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import cn.brivovia.game9.biz.home.BaseFragment;

/**
 * A page that trades MainMessages with the panels it holds: a panel obtains a message of a type
 * (and so waits for that type), sends it to the page, and is told when the page has a result of
 * that type.
 */
public abstract class BaseMessagePanel extends BaseFragment {
    /**
     * A listener appears at most once in each list, and lists may be empty.
     */
    private final SparseArray<List<MessageListener>> listeners = new SparseArray<List<MessageListener>>();
    /**
     * Bound to the main looper, so handleMessage runs on the UI thread whichever thread sent the
     * message.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            BaseMessagePanel.this.handleMessage(msg);
        }
    };

    /** Makes room for the listeners of the given types; listeners already waiting are kept. */
    protected void initEventTypes(MainMessage[] types) {
        for (MainMessage type : types) {
            // Only missing types get a list; existing lists and their listeners are left alone.
            if (listeners.get(type.ordinal()) == null) {
                listeners.put(type.ordinal(), new ArrayList<MessageListener>());
            }
        }
    }

    /** A message of the type for this page; the listener waits for results of that type. */
    public Message obtainMessage(MessageListener listener, MainMessage type) {
        List<MessageListener> list = listFor(type.ordinal());
        // The duplicate check keeps repeated obtainMessage calls from notifying the same listener
        // twice.
        if (!list.contains(listener)) {
            list.add(listener);
        }
        return handler.obtainMessage(type.ordinal());
    }

    public void sendMessage(Message msg) {
        handler.sendMessage(msg);
    }

    /** Called on the main thread for each message sent to this page. */
    public void handleMessage(Message msg) {
    }

    protected Message createEmptyMessage(MainMessage type) {
        // Like obtainMessage, but no listener is registered.
        return handler.obtainMessage(type.ordinal());
    }

    /** Hands the message to every listener waiting for its type. */
    protected void notifyListeners(Message msg) {
        List<MessageListener> list = listeners.get(msg.what);
        if (list == null) {
            return;
        }
        // Iterates over a copy, so a listener can unregister inside onMessage without a
        // ConcurrentModificationException.
        for (MessageListener listener : new ArrayList<MessageListener>(list)) {
            listener.onMessage(msg);
        }
    }

    public void unregister(MainMessage type, MessageListener listener) {
        List<MessageListener> list = listeners.get(type.ordinal());
        if (list != null) {
            // Does nothing when the type has no list or the listener is not in it.
            list.remove(listener);
        }
    }

    private List<MessageListener> listFor(int what) {
        List<MessageListener> list = listeners.get(what);
        if (list == null) {
            list = new ArrayList<MessageListener>();
            listeners.put(what, list);
        }
        return list;
    }
}
