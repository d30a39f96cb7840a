/*
 * Removes UCID login rows by user name from the table that DbBaseDao sets up with the DbConstants
 * settings and external storage allowed.
 */
package cn.brivovia.game9.biz.account.db.ucid;

import android.database.sqlite.SQLiteDatabase;

import cn.brivovia.game9.biz.account.login.log.AccountLogger;

/**
 * 
 * 记录UCID登录成员
 */
public class UcidDbDao extends DbBaseDao {


	public UcidDbDao() {
		super(DbConstants.ucidKey, DbConstants.dbDir,
				DbConstants.dbFileName, DbConstants.dbVersion,
				DbConstants.tableName, DbConstants.createTableSql, true, DbConstants.dropTableSql);

	}


	/**
	 * delete records
	 * 
	 * @param selection user name whose records are deleted
	 * @return number of records deleted
	 */
	private int deleteRecords(String selection) {
		int recordCount = 0;
		try{
			// The user name is bound as an argument, and every row with that username is removed.
			String sql = "username=?";
			SQLiteDatabase db = getWritableDb();
			recordCount= db.delete(tableName, sql, new String[] { selection });
			
			AccountLogger.info("UcidDbDao", "delete", "delete records @"
					+ selection + ",records count:" + recordCount);
		}catch(Exception e){
			// Any failure is logged and reported as 0 deleted rows.
			AccountLogger.error("UcidDbDao", "delete", "删除操作异常 "+e.getMessage());
		}
		return recordCount;
	}


	public boolean removeAccount(String account) {
		int result = deleteRecords(account);
		// False both when no row matched and when the delete failed.
		if( result > 0){
			return true;
		}
		return false;
	}

}
