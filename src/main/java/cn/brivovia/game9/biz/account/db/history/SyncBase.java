/*
 * Template for a two-way sync between a primary and a secondary record list. A subclass loads both
 * lists, this class pairs records with matches, uses compare to pick the newer copy and builds
 * SyncTask entries, and the subclass then applies them. sync runs these three steps in that order
 * under one static lock, so two syncs never overlap, even across subclasses. Tasks with op 0 carry
 * a primary record and tasks with op 1 carry a secondary one.
 */
package cn.brivovia.game9.biz.account.db.history;

import cn.brivovia.game9.biz.account.login.item.AccountGameId;
import cn.brivovia.game9.biz.account.login.log.AccountLogger;

import java.util.ArrayList;

public abstract class SyncBase<T> {
    /**
     * Static, so the lock is shared by every instance of every subclass.
     */
    private static byte[] lock = new byte[0];
    /**
     * Filled by loadRecords. It must be non-null whenever secondaryRecords is non-null, because
     * buildDifferSets then iterates over it.
     */
    protected ArrayList primaryRecords;
    protected ArrayList secondaryRecords;

    protected abstract void applyDifferSets(ArrayList arrayList);

    protected abstract int compare(T obj, T obj2);

    protected abstract void loadRecords();

    protected abstract boolean matches(T obj, T obj2);

    public SyncBase() {
        this.primaryRecords = null;
        this.secondaryRecords = null;
    }

    public void sync() {
        synchronized (lock) {
            AccountLogger.debug("SyncBase<T>", "sync", "初始化获取登录历史");
            loadRecords();
            AccountLogger.debug("SyncBase<T>", "sync", "获取差集");
            ArrayList differSets = buildDifferSets();
            AccountLogger.debug("SyncBase<T>", "sync", "执行同步操作");
            applyDifferSets(differSets);
        }
    }

    /**
     * Returns an empty list when secondaryRecords is null. Example: primary [A at 100, B at 50]
     * and secondary [A at 200, C at 10] give an update op 1 carrying A at 200, an insert op 0
     * carrying B, and an insert op 1 carrying C.
     */
    private ArrayList buildDifferSets() {
        int i;
        ArrayList differSets = new ArrayList();
        ArrayList matchedIndices = new ArrayList();
        if (this.secondaryRecords != null) {
            for (i = 0; i < this.primaryRecords.size(); i++) {
                SyncTask task = new SyncTask();
                boolean ok = false;
                // Each primary record is checked against every secondary record, so the work grows
                // with the product of both list sizes.
                for (int j = 0; j < this.secondaryRecords.size(); j++) {
                    T c1 = (T) this.secondaryRecords.get(j);
                    T c2 = (T) this.primaryRecords.get(i);
                    if (matches(c1, c2)) {
                        ok = true;
                        task.action = "update";
                        // compare receives the secondary record first, so a positive result means
                        // the secondary copy is newer.
                        if (compare(c1, c2) > 0) {
                            task.payload = c1;
                            task.op = 1;
                            AccountLogger.debug("SyncBase<T>", "genDifferSets", "存在账号，该记录从sd卡更新到内部存储");
                            if (c1 instanceof AccountGameId || c2 instanceof AccountGameId) {
                                AccountGameId secondary = (AccountGameId) c1;
                                AccountGameId primary = (AccountGameId) c2;
                            }
                            if (task.payload instanceof AccountGameId) {
                                AccountGameId acc = (AccountGameId) task.payload;
                            }
                            differSets.add(task);
                        } else if (compare(c1, c2) < 0) {
                            task.payload = c2;
                            task.op = 0;
                            AccountLogger.debug("SyncBase<T>", "genDifferSets", "存在账号，该记录从内部存储更新到sd卡");
                            if (c1 instanceof AccountGameId || c2 instanceof AccountGameId) {
                                AccountGameId secondary = (AccountGameId) c1;
                                AccountGameId primary = (AccountGameId) c2;
                            }
                            if (task.payload instanceof AccountGameId) {
                                AccountGameId acc = (AccountGameId) task.payload;
                            }
                            differSets.add(task);
                        }
                        // The index is recorded even when both times are equal and no task was
                        // added. Such a pair therefore produces no insert either and counts as
                        // already in sync.
                        matchedIndices.add(Integer.valueOf(j));
                    }
                }
                // A primary record with no match in the secondary list becomes an insert with op
                // 0.
                if (!ok) {
                    AccountLogger.debug("SyncBase<T>", "genDifferSets", "不存在账号，该记录从内部存储插入到sd卡");
                    if (task.payload instanceof AccountGameId) {
                        AccountGameId acc = (AccountGameId) task.payload;
                    }
                    task.payload = this.primaryRecords.get(i);
                    task.op = 0;
                    task.action = "insert";
                    differSets.add(task);
                }
            }
            StringBuilder b = new StringBuilder();
            for (Integer idx : (ArrayList<Integer>) matchedIndices) {
                b.append(",").append(idx);
            }
            // secondary records that no primary record matched
            for (i = 0; i < this.secondaryRecords.size(); i++) {
                if (!matchedIndices.contains(Integer.valueOf(i))) {
                    SyncTask t = new SyncTask();
                    t.op = 1;
                    t.payload = this.secondaryRecords.get(i);
                    t.action = "insert";
                    differSets.add(t);
                    if (t.payload instanceof AccountGameId) {
                        AccountGameId acc = (AccountGameId) t.payload;
                    }
                    AccountLogger.debug("SyncBase<T>", "genDifferSets", "不存在账号，该记录从sd卡更新到内部存储" + i);
                }
            }
        }
        // Primary-side tasks come first, in primary order. Inserts for records found only in the
        // secondary list follow, in secondary order.
        return differSets;
    }
}
