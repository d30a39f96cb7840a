/*
 * Opens Android SQLite databases by file path and keeps one handle per path, in one static map for
 * read-only opens and another for read-write opens. Both methods are synchronized on the class, so
 * the check, open and cache steps run for one caller at a time. When the first open throws,
 * DatabaseFiles.prepareFile is called on the path and the open is tried once more. If that also
 * fails, the exception is logged, null is returned and nothing is cached, so the next call for
 * that path tries again.
 */
package cn.brivovia.game9.biz.account.database;

import android.database.sqlite.SQLiteDatabase;

import cn.brivovia.game9.biz.account.login.validation.DatabaseFiles;
import cn.brivovia.game9.module.log.Logger;

import java.util.HashMap;

public class DatabaseOpener {
	/**
	 * Keys are path strings and values are SQLiteDatabase handles; this class only adds entries
	 * and never removes them.
	 */
	private final static HashMap readOnlyCache = new HashMap(2);
	private final static HashMap readWriteCache = new HashMap(2);

	/**
	 * 只读打开数据库，按路径缓存。首次打开失败时先处理数据库文件再重试一次。
	 */
	public static synchronized SQLiteDatabase openReadOnly(String path) {
		SQLiteDatabase out = null;
		// Only handles from successful opens are ever put, so a hit always yields a non-null
		// handle without reopening.
		if (readOnlyCache.containsKey(path)) {
			out = (SQLiteDatabase) readOnlyCache.get(path);
		} else {
			try {
				out = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.CREATE_IF_NECESSARY);
				readOnlyCache.put(path, out);
			} catch (Exception e) {
				// The file at path is passed to DatabaseFiles before the single retry below.
				DatabaseFiles.prepareFile(path);
				try {
					out = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.CREATE_IF_NECESSARY);
					readOnlyCache.put(path, out);
				} catch (Exception e1) {
					// After a second failure out is still null, and the caller gets null.
					Logger.logException(e1);
				}
			}
		}
		return out;
	}

	/**
	 * 读写打开数据库，按路径缓存。首次打开失败时先处理数据库文件再重试一次。
	 */
	public static synchronized SQLiteDatabase openReadWrite(String path) {
		SQLiteDatabase out = null;
		// This map is separate from the read-only one, so opening one path both ways yields two
		// distinct handles.
		if (readWriteCache.containsKey(path)) {
			out = (SQLiteDatabase) readWriteCache.get(path);
		} else {
			try {
				out = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READWRITE);
				readWriteCache.put(path, out);
			} catch (Exception e) {
				DatabaseFiles.prepareFile(path);
				try {
					out = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READWRITE);
					readWriteCache.put(path, out);
				} catch (Exception e1) {
					Logger.logException(e1);
				}
			}
		}
		return out;
	}

}
