/*
 * SQLiteOpenHelper for DbBaseDao: creation runs the DAO's createSql, and any upgrade drops the
 * DAO's table and recreates it, losing its rows. The schema version comes from the DAO given at
 * construction.
 */
package cn.brivovia.game9.biz.account.db.ucid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

class DbOpenHelper extends SQLiteOpenHelper {

	final DbBaseDao dao;

	DbOpenHelper(DbBaseDao dao,Context context, String name) {
		super(context, name, null, dao.version);
		this.dao = dao;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(dao.createSql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db,int oldVersion, int newVersion) {
		Log.w(dao.tag, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS " + dao.tableName);
		onCreate(db);
	}
}
