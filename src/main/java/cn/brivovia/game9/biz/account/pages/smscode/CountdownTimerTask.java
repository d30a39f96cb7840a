/*
 * A timer task that hands each tick to the login page's startBackgroundTask.
 */
package cn.brivovia.game9.biz.account.pages.smscode;

import java.util.TimerTask;

class CountdownTimerTask extends TimerTask {
    final SmsCodeLoginPage page;

    CountdownTimerTask(SmsCodeLoginPage page) {
        this.page = page;
    }

    public void run() {
        this.page.startBackgroundTask();
    }
}
