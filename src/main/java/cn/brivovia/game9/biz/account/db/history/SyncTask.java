/*
 * Holds one record to copy during a sync, with its action and side.
 */
package cn.brivovia.game9.biz.account.db.history;

class SyncTask {
	public int op;  // 0,primary; 1,secondary;
	public String action;
	public Object payload;
}
