/*
 * Creates version 1 of game9_provider.db with two tables, stat and debuglog, both built from the
 * one column string so they always share a layout.
 */
package cn.brivovia.game9.model.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database behind BrivoViaProvider: stat and debuglog rows, read back by position as _id, data,
 * priority, insert_time, extend1, extend2.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	public DatabaseHelper(Context context) {
		super(context, "game9_provider.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// AUTOINCREMENT keeps _id rising and never hands out the id of a deleted row again.
		String columns = " (_id INTEGER PRIMARY KEY AUTOINCREMENT, data BLOB, priority INTEGER,"
				+ " insert_time INTEGER, extend1 INTEGER, extend2 TEXT)";
		db.execSQL("CREATE TABLE stat" + columns);
		db.execSQL("CREATE TABLE debuglog" + columns);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
