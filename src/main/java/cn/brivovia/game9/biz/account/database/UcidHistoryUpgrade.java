/*
 * Holds the ALTER TABLE statements for ucid_history and the columns they add, matched by index:
 * status first, then p2.
 */
package cn.brivovia.game9.biz.account.database;

/**
 * ucid_history 表升级时执行的语句及其新增的列
 */
public class UcidHistoryUpgrade {
	public static final String[] upgradeStatements = new String[] {
			"alter table ucid_history add column status TEXT default 'A' ;",
			"alter table ucid_history add column p2 TEXT ;" };
	public static final String[] upgradeColumns = new String[] { "status", "p2" };
}
