/*
 * Runnable that calls the application's ensureInitialized on whichever thread executes it.
 */
package cn.brivovia.game9.app;

class AppStartTask implements Runnable {
    final BrivoViaClientApplication app;

    AppStartTask(BrivoViaClientApplication brivoViaClientApplication) {
        this.app = brivoViaClientApplication;
    }

    @Override
    public void run() {
        this.app.ensureInitialized();
    }
}
