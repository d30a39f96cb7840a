/*
 * Wraps one SQLiteOpenHelper, passed in at construction, so each DAO subclass opens its readable
 * or writable database through that same helper.
 */
package cn.brivovia.game9.model.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库基类
 */
class BaseDatabase {
	protected SQLiteOpenHelper helper;

	protected BaseDatabase(SQLiteOpenHelper helper) {
		this.helper = helper;
	}

	public SQLiteDatabase openWritableDatabase() {
		return helper.getWritableDatabase();
	}

	public SQLiteDatabase openReadableDatabase() {
		return helper.getReadableDatabase();
	}
}
