/*
 * Handles messages arriving through BackProcMessenger's Messenger, on the main looper. It unpacks
 * each message's Bundle data, answers CONNECT with the proxy binder, installs the DownloadRecord
 * for INSTALL and reposts every other message to the event center as the EventType whose ordinal
 * equals msg.what.
 */
package cn.brivovia.game9.module.ipc;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.model.pojo.DownloadRecord;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.module.message.EventType;

/**
 * Runs the main process's messages in the back process.
 */
class BackProcHandler extends Handler {
    final BackProcMessenger service;

    BackProcHandler(BackProcMessenger service) {
        super(Looper.getMainLooper());
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        // A replyTo replaces the stored main-process messenger, so later sends go to the latest
        // sender.
        if (msg.replyTo != null) {
            BackProcMessenger.foreMessenger = msg.replyTo;
        }
        Object data = BackProcMessenger.unpack(msg);
        BrivoViaClientApplication app = BrivoViaClientApplication.getInstance();
        switch (msg.what) {
            case BackProcMessenger.CONNECT:
                Message reply = BackProcMessenger.obtain(EventType.CONNECT_BACK_PROC_COMPLETE.ordinal(), null);
                reply.getData().putBinder(BackProcMessenger.KEY_PROXY, this.service.proxy);
                BackProcMessenger.deliver(reply);
                break;
            case BackProcMessenger.INSTALL:
                app.getInstaller().install((DownloadRecord) data);
                break;
            default:
                // Codes outside the EventType range are logged and dropped rather than indexing
                // past values().
                if (msg.what >= 0 && msg.what < EventType.values().length) {
                    app.getEventCenter().post(EventType.values()[msg.what], data);
                } else {
                    Logger.warn("Ipc#Messenger:unknown message from foreground# what:" + msg.what);
                }
                break;
        }
    }
}
