/*
 * Synchronizes account login history between store 0 and store 1 of one AccountHistoryDao.
 * loadRecords fills the two lists that SyncBase compares, and applyDifferSets writes each
 * resulting task back through the same DAO. Records are matched by account and ordered by last
 * login time, so the newer copy wins.
 */
package cn.brivovia.game9.biz.account.db.history;

import cn.brivovia.game9.biz.account.database.StoreProvider;
import cn.brivovia.game9.biz.account.login.item.Account;
import cn.brivovia.game9.biz.account.login.log.AccountLogger;

import java.util.ArrayList;

public class AccountSync extends SyncBase {
    /**
     * Obtained once in the constructor; every load and write in this class goes through it.
     */
    private AccountHistoryDao store;

    public AccountSync() {
        this.store = StoreProvider.getUserSession();
    }

    @Override
    protected boolean matches(Object c1, Object c2) {
        return sameAccount((Account) c1, (Account) c2);
    }

    @Override
    protected int compare(Object c1, Object c2) {
        return compareLoginTime((Account) c1, (Account) c2);
    }

    @Override
    protected void loadRecords() {
        this.primaryRecords = this.store.listAccountsWithColumns(0);
        // When store 1 is unavailable, secondaryRecords stays null, SyncBase then builds an empty
        // task list, and nothing is written.
        if (this.store.isSecondaryAvailable()) {
            this.secondaryRecords = this.store.listAccountsWithColumns(1);
        } else {
            this.secondaryRecords = null;
        }
    }

    @Override
    protected void applyDifferSets(ArrayList differSets) {
        AccountLogger.debug("SyncBase<T>", "doSyncJob", "differ set size:" + differSets.size());
        for (int i = 0; i < differSets.size(); i++) {
            SyncTask task = (SyncTask) differSets.get(i);
            // op 0 writes the record into store 1, op 1 writes it into store 0
            if (task.action.equals("insert")) {
                if (task.op == 0) {
                    this.store.insertAccount((Account) task.payload, 1);
                } else if (task.op == 1) {
                    this.store.insertAccount((Account) task.payload, 0);
                }
            } else if (!task.action.equals("update")) {
            } else {
                if (task.op == 0) {
                    this.store.updateAccount((Account) task.payload, 1);
                } else if (task.op == 1) {
                    this.store.updateAccount((Account) task.payload, 0);
                }
            }
        }
    }

    protected boolean sameAccount(Account c1, Account c2) {
        // Two accounts match only when both are non-null and their getAccount values are equal; a
        // null argument never matches.
        return (c1 == null || c2 == null || !c1.getAccount().equals(c2.getAccount())) ? false : true;
    }

    protected int compareLoginTime(Account c1, Account c2) {
        // A positive result means c1 logged in later. SyncBase passes the secondary record as c1,
        // so 1 marks the store 1 copy as newer.
        if (c1.getLastLoginTime() > c2.getLastLoginTime()) {
            return 1;
        }
        if (c1.getLastLoginTime() < c2.getLastLoginTime()) {
            return -1;
        }
        return 0;
    }
}
