package cn.brivovia.game9.module.ipc;

import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.lib.thread.ThreadPools;
import cn.brivovia.game9.module.log.Logger;

/**
 * The main process's end of the link to the back process: it binds BackProcMessenger on the first
 * message, sends messages to it, and keeps the back process's proxy once the back process hands it
 * over.
 */
public class IpcBridge {
    /** The back process's proxy; null until the back process has answered the connect message. */
    static IBackProcProxy backProcProxy;

    /** -1: not bound, 0: binding, 1: connected. */
    volatile int connectState = -1;
    final Context context;
    /** Receives the back process's messages in this process. */
    final Handler handler;
    final ServiceConnection connection;
    final Object lock = new Object();
    /** Sends to the back process; set while connected. */
    Messenger backMessenger;

    public IpcBridge(IpcMessageHandler messageHandler) {
        this.context = BrivoViaClientApplication.getInstance();
        this.handler = messageHandler;
        this.connection = new BackProcConnection(this);
    }

    public static IBackProcProxy getBackProcProxy() {
        return backProcProxy;
    }

    /**
     * Sends one message to the back process, binding it first when not yet connected.
     */
    public void sendMessage(int what, Object data) {
        Message message = BackProcMessenger.obtain(what, data);
        // The back process answers the main process through this messenger.
        message.replyTo = new Messenger(this.handler);
        sendMessage(message);
    }

    void sendMessage(Message message) {
        Messenger target = this.backMessenger;
        if (this.connectState == 1 && target != null) {
            try {
                target.send(message);
            } catch (RemoteException e) {
                Logger.error("Ipc#Messenger:send to background failed# what:" + message.what + " exception:" + e);
            }
        } else {
            ThreadPools.runOnPool(new BindTask(this, message));
        }
    }

    /**
     * Called from the connection when the service is bound (binder non-null) or lost (null).
     */
    void onConnectionChanged(Messenger messenger) {
        synchronized (this.lock) {
            this.backMessenger = messenger;
            if (messenger != null) {
                this.connectState = 1;
            } else {
                this.connectState = -1;
                backProcProxy = null;
            }
            this.lock.notifyAll();
        }
    }
}
