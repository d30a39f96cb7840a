/*
 * Timer task that makes one more background login attempt when it fires, ignoring the result.
 */
package cn.brivovia.game9.biz.account;

import java.util.TimerTask;

/**
 * 延迟再次执行backgroundLogin()函数
 */
class AccountRefreshTask extends TimerTask {
    final AccountManager manager;

    AccountRefreshTask(AccountManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.backgroundLogin();
    }
}
