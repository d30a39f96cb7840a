/*
 * Reports the back-process binding to IpcBridge through onConnectionChanged: a connected binder
 * arrives wrapped in a Messenger, while a null binder or a disconnect arrives as null.
 */
package cn.brivovia.game9.module.ipc;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

import cn.brivovia.game9.module.log.Logger;

/**
 * IpcBridge's connection to BackProcMessenger.
 */
class BackProcConnection implements ServiceConnection {
    final IpcBridge owner;

    BackProcConnection(IpcBridge owner) {
        this.owner = owner;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Logger.debug("Ipc#Messenger:connected to background# binder:" + service);
        this.owner.onConnectionChanged(service != null ? new Messenger(service) : null);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Logger.debug("Ipc#Messenger:background disconnected#");
        this.owner.onConnectionChanged(null);
    }
}
