/*
 * Finishes application startup. Under BrivoViaClientApplication.prefsLock it marks the app ready
 * and builds its BufferPool and ReceiverRegistry. Outside the lock it starts the push, download,
 * assistant, stat and traffic components, refreshes flex parameters and starts the ServiceManager.
 */
package cn.brivovia.game9.app;

import cn.brivovia.game9.biz.download.impl.ReceiverRegistry;
import cn.brivovia.game9.module.flex.FlexManager;
import cn.brivovia.game9.module.service.ServiceManager;
import cn.brivovia.game9.module.cache.BufferPool;

class AppInitTask implements Runnable {
    final BrivoViaClientApplication app;

    AppInitTask(BrivoViaClientApplication brivoViaClientApplication) {
        this.app = brivoViaClientApplication;
    }

    @Override
    public void run() {
        // Any code that synchronizes on prefsLock sees the ready flag and both new objects set
        // together.
        synchronized (BrivoViaClientApplication.prefsLock) {
            this.app.ready = true;
            this.app.statDispatcher = new BufferPool(102400);
            this.app.statDispatcher.init();
            this.app.taskQueue = new ReceiverRegistry();
            this.app.taskQueue.registerReceivers();
        }
        this.app.startPushService();
        this.app.startDownloadService();
        this.app.startAssistant();
        this.app.startStatMonitor();
        this.app.startTrafficMonitor();
        FlexManager.refreshParams(false);
        ServiceManager.getInstance().start();
    }
}
