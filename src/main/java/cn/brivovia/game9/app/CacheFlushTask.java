/*
 * When run, it calls initAndAutoLogin on the application's loginTask and does no cache work.
 */
package cn.brivovia.game9.app;

class CacheFlushTask implements Runnable {
    final BrivoViaClientApplication app;

    CacheFlushTask(BrivoViaClientApplication brivoViaClientApplication) {
        this.app = brivoViaClientApplication;
    }

    @Override
    public void run() {
        this.app.loginTask.initAndAutoLogin();
    }
}
