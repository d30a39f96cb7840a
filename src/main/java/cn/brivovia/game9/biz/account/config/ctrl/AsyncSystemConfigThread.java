/*
 * Runs a system config request on its own thread, then fires and clears any callback a waiting
 * caller installed, passing code -2 and true.
 */
package cn.brivovia.game9.biz.account.config.ctrl;

final class AsyncSystemConfigThread extends Thread{
    AsyncSystemConfigThread(String thname) {
        super(thname);
    }

    @Override
    public void run() {        
        SystemConfigCtrl.requestSystemConfig();

        if (SystemConfigCtrl.pendingCallback != null) {
            SystemConfigCtrl.pendingCallback.onResult(-2, true);
            SystemConfigCtrl.pendingCallback = null;
        }
    }
}
