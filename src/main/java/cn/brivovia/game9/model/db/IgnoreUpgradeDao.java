/*
 * Keeps the package names whose upgrades are ignored in the ignore_upgrade table. Add inserts one
 * name, remove deletes by name, and getIgnoredUpgrades lists them highest rowid first. Errors are
 * logged and become -1 or a partial list.
 */
package cn.brivovia.game9.model.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.model.storage.DatabaseHelperProvider;
import cn.brivovia.game9.module.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class IgnoreUpgradeDao extends BaseDatabase {

	private IgnoreUpgradeDao() {
		super(DatabaseHelperProvider.getHelper(BrivoViaClientApplication
				.getInstance()));
	}

	/**
	 * Adds a package whose upgrade the user ignores; returns the row id, or -1 on error.
	 */
	public long addIgnoredUpgrade(String s) {
		try {
			android.content.ContentValues values = new android.content.ContentValues();
			values.put("pkg_name", String.valueOf(s));
			return openWritableDatabase().insert("ignore_upgrade", null, values);
		} catch (Exception exception) {
			Logger.error(exception);
			return -1;
		}
	}

	/**
	 * Deletes every row with the given name and returns the count, or -1 on failure.
	 * String.valueOf binds a null name as the text "null".
	 */
	public int removeIgnoredUpgrade(String s) {
		int i;
		try {
			SQLiteDatabase sqlitedatabase = openWritableDatabase();
			i = sqlitedatabase.delete(
					"ignore_upgrade",
					"pkg_name=?", new String[] { String.valueOf(s) });
		} catch (Exception exception) {
			Logger.error(exception);
			i = -1;
		}
		return i;
	}

	public List getIgnoredUpgrades() {
		Cursor cursor = null;
		List list = new ArrayList();
		try {
			cursor = openReadableDatabase().rawQuery(
					"SELECT pkg_name FROM ignore_upgrade ORDER BY rowid DESC",
					null);
			// moveToFirst is false for an empty table, which leaves the list empty.
			if (cursor.moveToFirst())
				for (; !cursor.isAfterLast(); cursor.moveToNext())
					list.add(cursor.getString(0));

		} catch (Exception exception) {
			Logger.error(exception);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return list;
	}
}
