package cn.brivovia.game9.module.ipc;

import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.account.common.AccountStatus;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.module.message.EventType;
import cn.brivovia.game9.module.message.MessageData;
import cn.brivovia.game9.module.message.MessagePump;

/**
 * Runs in the main process on its main thread: turns the back process's messages into events on
 * the main process's event center. A message's what is the EventType ordinal, except 60001 (an
 * account state change).
 */
public class IpcMessageHandler extends Handler {

    public IpcMessageHandler() {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        MessagePump eventCenter = BrivoViaClientApplication.getInstance().getEventCenter();
        Object data = BackProcMessenger.unpack(msg);
        if (msg.what == BackProcMessenger.ACCOUNT_STATE_CHANGE) {
            Bundle bundle = (Bundle) data;
            AccountStatus status = AccountStatus.values()[bundle.getInt("status")];
            eventCenter.post(EventType.ACCOUNT_STATUS_CHANGE, new MessageData(status, bundle.getString("data")), 3);
            return;
        }
        if (msg.what < 0 || msg.what >= EventType.values().length) {
            Logger.warn("Ipc#Messenger:unknown message from background# what:" + msg.what);
            return;
        }
        EventType type = EventType.values()[msg.what];
        if (type == EventType.CONNECT_BACK_PROC_COMPLETE) {
            IBinder proxy = msg.getData().getBinder(BackProcMessenger.KEY_PROXY);
            IpcBridge.backProcProxy = BackProcProxyStub.asInterface(proxy);
            Logger.debug("Ipc#Messenger:background ready#");
        }
        eventCenter.post(type, data);
    }
}
