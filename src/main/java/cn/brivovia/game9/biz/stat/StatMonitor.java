/*
 * Keeps the last known connection state. start() seeds it before registering for network events,
 * and each event then compares the new state with the old one. Only a change from offline to
 * online resets the send-time pref; repeated events while already online leave it alone.
 */
package cn.brivovia.game9.biz.stat;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.module.message.EventType;
import cn.brivovia.game9.module.message.Message2;
import cn.brivovia.game9.module.message.MessageListener;

/**
 * Watches connectivity: when a connection comes back, the last stat send time is cleared, so
 * StatSendThread uploads the stored stats on its next tick instead of after a full interval.
 */
public class StatMonitor implements MessageListener {
    /**
     * False until start() runs, so an event arriving before start would read as a fresh
     * connection.
     */
    private boolean connected;

    public void start() {
        connected = isConnected();
        BrivoViaClientApplication.getInstance().getEventCenter().addListener(EventType.NETWORK_STATE_CHANGED, this);
    }

    @Override
    public void onMessage(Message2 message) {
        if (message.type == EventType.NETWORK_STATE_CHANGED) {
            boolean nowConnected = isConnected();
            // Offline then online clears the time; online then online, for example on a network
            // switch, does not.
            if (nowConnected && !connected) {
                // commit writes synchronously, so the cleared time is already stored when this
                // handler returns.
                BrivoViaClientApplication.getInstance().getPrefs().edit().putLong("pref_stat_last_sent_time", 0).commit();
            }
            connected = nowConnected;
        }
    }

    private static boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) BrivoViaClientApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network both count as not connected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
