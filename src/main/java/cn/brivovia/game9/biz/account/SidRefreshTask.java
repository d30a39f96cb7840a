/*
 * Timer task, run every minute, that logs in again when the sid is expiring and, on success,
 * records the refresh time.
 */
package cn.brivovia.game9.biz.account;

import java.util.TimerTask;

class SidRefreshTask extends TimerTask {
    final AccountManager manager;
    final int sidTimeout;

    SidRefreshTask(AccountManager manager, int sidTimeout) {
        this.manager = manager;
        this.sidTimeout = sidTimeout;
    }

    @Override
    public void run() {
        if (manager.isSidExpiring(sidTimeout) && manager.backgroundLogin()) {
            manager.setRefreshSidTime(System.currentTimeMillis());
        }
    }
}
