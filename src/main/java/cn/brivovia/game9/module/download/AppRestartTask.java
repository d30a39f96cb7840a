/*
 * Runnable that, when run, logs and then asks the application to check the SD card size. The
 * thread it runs on is chosen by whoever schedules it.
 */
package cn.brivovia.game9.module.download;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.module.log.Logger;

/**
 * 处理应用重新启动的任务<br/>
 * <br/>
 */
final class AppRestartTask implements Runnable {
    final BrivoViaClientApplication application;

    AppRestartTask(BrivoViaClientApplication app) {
        application = app;
    }

    @Override
    public void run() {
        Logger.info("");
        application.checkSdCardSize();
    }
}
