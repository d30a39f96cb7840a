/*
 * Wakes one thread blocked on the controller's wait lock when the async config request finishes;
 * the code and data passed in are not used beyond the Boolean cast.
 */
package cn.brivovia.game9.biz.account.config.ctrl;

import cn.brivovia.game9.biz.account.request.ResultCallback;

final class SystemConfigListener implements ResultCallback {

    @Override
    public void onResult(Integer code, Object data) {      
        notifyWaiter(code, (Boolean) data);
    }
    
    /**
     * 唤醒其它正在等待的线程
     */
    public void notifyWaiter( Integer code, Boolean data) {
        synchronized (SystemConfigCtrl.waitLock) {
            SystemConfigCtrl.waitLock.notify();
        }
    }
}
