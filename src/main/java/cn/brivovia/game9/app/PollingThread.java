/*
 * Thread that calls checkSdCardSize repeatedly while app.firstRun is true, sleeping sdCardLock
 * milliseconds between calls. Exceptions are logged and the loop continues, so only clearing
 * firstRun ends it.
 */
package cn.brivovia.game9.app;

import cn.brivovia.game9.module.log.Logger;

class PollingThread extends Thread {
    final BrivoViaClientApplication app;

    PollingThread(BrivoViaClientApplication brivoViaClientApplication, String name) {
        super(name);
        this.app = brivoViaClientApplication;
    }

    @Override
    public void run() {
        while (this.app.firstRun) {
            try {
                this.app.checkSdCardSize();
                Thread.sleep(this.app.sdCardLock.intValue());
            } catch (Exception e) {
                Logger.log(e);
            }
        }
    }
}
