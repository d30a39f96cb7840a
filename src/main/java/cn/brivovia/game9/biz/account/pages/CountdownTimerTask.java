/*
 * A Timer task that fires on each tick and hands off to the page, which posts the view update
 * through ThreadPools.
 */
package cn.brivovia.game9.biz.account.pages;

import java.util.TimerTask;

class CountdownTimerTask extends TimerTask {
    final SmsCodeLoginPage page;

    CountdownTimerTask(SmsCodeLoginPage page) {
        this.page = page;
    }

    @Override
    public void run() {
        page.onCountdownTick();
    }
}
