/*
 * Callback through which a home panel handles a Message and returns a boolean.
 */
package cn.brivovia.game9.biz.main;

import android.os.Message;

/**
 * A home panel waiting for a MainMessage from the IndexPage (Message.what is its ordinal).
 */
public interface MessageListener {
    boolean onMessage(Message msg);
}
