/*
 * Message data always travels inside a Bundle: obtain packs a value under "data", deliver routes
 * the Message to the main process and unpack reads the value back on the receiving side. Incoming
 * messages run on BackProcHandler, which reads proxy when answering CONNECT; onCreate sets proxy
 * before the handler exists. The main-process messenger that deliver uses is a static field
 * updated by onBind and by incoming replyTo values.
 */
package cn.brivovia.game9.module.ipc;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.os.RemoteException;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.module.log.Logger;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The back process's bound service. The main process binds it through IpcBridge; it answers the
 * connect message (10001) with the back process's proxy and runs the main process's commands.
 * Its static senders carry the back process's events to the main process.
 */
public class BackProcMessenger extends Service {
    /** The main process's first message after binding. */
    static final int CONNECT = 10001;
    /** Install a DownloadRecord. */
    static final int INSTALL = 20007;
    /** An account state change: a Bundle with "status" (AccountStatus ordinal) and "data". */
    static final int ACCOUNT_STATE_CHANGE = 60001;
    /**
     * Bundle key of the proxy binder in the CONNECT reply.
     */
    static final String KEY_PROXY = "proxy";
    private static final String KEY_DATA = "data";

    /** The main process's messenger, learnt from the bind intent or a message's replyTo. */
    static volatile Messenger foreMessenger;

    /**
     * Wraps BackProcHandler; its binder is what onBind returns to clients.
     */
    private Messenger messenger;
    BackProcProxyImpl proxy;

    @Override
    public void onCreate() {
        super.onCreate();
        BrivoViaClientApplication app = BrivoViaClientApplication.getInstance();
        // When everything runs in one process, the back process's start-up has not run: it runs
        // now that its service is up.
        if (app.isMainProcess()) {
            app.startBackProcess();
        }
        this.proxy = new BackProcProxyImpl(app);
        this.messenger = new Messenger(new BackProcHandler(this));
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The bind intent can carry the main-process messenger, so sends work before any message
        // has set replyTo.
        Messenger fore = intent.getParcelableExtra("fore_messenger");
        if (fore != null) {
            foreMessenger = fore;
        }
        return this.messenger.getBinder();
    }

    /**
     * Same as sendMessage.
     */
    public static void send(int what, Object data) {
        deliver(obtain(what, data));
    }

    public static void sendMessage(int what, Object data) {
        deliver(obtain(what, data));
    }

    /**
     * Hands a message to the main process: straight to its handler when this is the main
     * process, else through the main process's messenger. Without one the message is dropped.
     */
    static void deliver(Message message) {
        BrivoViaClientApplication app = BrivoViaClientApplication.getInstance();
        // Inside the main process the message goes straight to the local handler, with no Binder
        // hop.
        if (app.isMainProcess() && app.getIpcMessenger() != null) {
            app.getIpcMessenger().handler.sendMessage(message);
            return;
        }
        // The volatile field is read once, so a concurrent update cannot change it between the
        // null check and the send.
        Messenger fore = foreMessenger;
        if (fore == null) {
            Logger.debug("Ipc#Messenger:no foreground to send to# what:" + message.what);
            return;
        }
        try {
            fore.send(message);
        } catch (RemoteException e) {
            // A failed send is logged and the message is lost.
            Logger.error("Ipc#Messenger:send to foreground failed# what:" + message.what + " exception:" + e);
        }
    }

    /**
     * A message whose data travels in its Bundle, so it can cross processes.
     */
    static Message obtain(int what, Object data) {
        Message message = Message.obtain(null, what);
        Bundle bundle = new Bundle();
        // Order matters: Bundle is tested before Parcelable and String before Serializable so each
        // keeps its own put method. An ArrayList goes as a Parcelable list only when its first
        // element is Parcelable; an empty list, or one of other elements, falls through to
        // putSerializable. Anything else non-null is sent as its toString(), and null leaves the
        // Bundle empty.
        if (data instanceof Bundle) {
            bundle.putBundle(KEY_DATA, (Bundle) data);
        } else if (data instanceof Parcelable) {
            bundle.putParcelable(KEY_DATA, (Parcelable) data);
        } else if (data instanceof String) {
            bundle.putString(KEY_DATA, (String) data);
        } else if (data instanceof ArrayList && !((ArrayList) data).isEmpty()
                && ((ArrayList) data).get(0) instanceof Parcelable) {
            bundle.putParcelableArrayList(KEY_DATA, (ArrayList) data);
        } else if (data instanceof Serializable) {
            bundle.putSerializable(KEY_DATA, (Serializable) data);
        } else if (data != null) {
            bundle.putString(KEY_DATA, data.toString());
        }
        message.setData(bundle);
        return message;
    }

    static Object unpack(Message message) {
        Bundle bundle = message.getData();
        // The app's class loader is set so Parcelable and Serializable values of app classes can
        // be rebuilt; a message without data yields null.
        bundle.setClassLoader(BackProcMessenger.class.getClassLoader());
        return bundle.get(KEY_DATA);
    }
}
