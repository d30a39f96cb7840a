/*
 * Forces requestDone to true if RecommendResolveTask has not set it first, leaving recommendData
 * as it is.
 */
package cn.brivovia.game9.app;

import cn.brivovia.game9.module.log.Logger;

class RecommendTimeoutTask implements Runnable {
    final BrivoViaClientApplication app;

    RecommendTimeoutTask(BrivoViaClientApplication brivoViaClientApplication) {
        this.app = brivoViaClientApplication;
    }

    @Override
    public void run() {
        if (!this.app.requestDone) {
            Logger.log("%s handle recommend data timeout", "App#");
            this.app.requestDone = true;
        }
    }
}
