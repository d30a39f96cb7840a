/*
 * Keeps page-level cache entries in the cache table as key, value and expire_time rows. putCache
 * writes or replaces an entry, getCache reads one back as a CacheEntry, and deleteCache and
 * deleteExpiredCache remove rows by key or by age. Keys go through IoUtils.toSafeString on each
 * key-based path, so reads and deletes match what was stored.
 */
package cn.brivovia.game9.model.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.lib.util.IoUtils;
import cn.brivovia.game9.model.storage.DatabaseHelperProvider;
import cn.brivovia.game9.module.cache.CacheEntry;
import cn.brivovia.game9.module.log.Logger;

/**
 * 缓存表
 * 用于页面级的缓存数据
 * 1.保存
 * 2.删除:包括删除指定缓存/删除过期缓存
 * 3.查询 
 */
public class CacheDao extends BaseDatabase {

	private CacheDao() {
		super(DatabaseHelperProvider.getHelper(BrivoViaClientApplication.getInstance()));
	}

	/**
	 * 保存或更新缓存表
	 * 
	 * @return 是否成功
	 */
	public boolean putCache(String key, String value, long expireTime) {
		boolean result = true;
		try {
			SQLiteDatabase db = openWritableDatabase();

			String softKey = IoUtils.toSafeString(key);
			String softValue = IoUtils.toSafeString(value);
			StringBuilder sql = IoUtils.newStringBuilder()
									.append("INSERT OR REPLACE INTO ")
										.append("cache")
										.append(" (").append(Column.KEY).append(", ").append(Column.VALUE).append(", ").append(Column.EXPIRE_TIME).append(") VALUES ")
									.append("(?, ?, ?)");
			// INSERT OR REPLACE makes this an upsert: when the new row clashes with an existing
			// one on a unique key, the old row is replaced. Values are bound as arguments, so
			// expireTime goes in as a number.
			db.execSQL(sql.toString(), new Object[] { softKey, softValue, expireTime });
		} catch (Exception e) {
			result = false;
			Logger.error(e);
		}
		return result;
	}

	/**
	 * 删除指定缓存
	 * 
	 * @return 影响的行数
	 * 				  <=0:表示失败
	 */
	public int deleteCache(String key) {
		int result = -1;
		try {
			SQLiteDatabase db = openWritableDatabase();
			StringBuilder sb = new StringBuilder();
			sb.append(Column.KEY).append("=?");

			result = db.delete("cache", sb.toString(), new String[] { IoUtils.toSafeString(key) });
		} catch (Exception e) {
			Logger.error(e);
		}
		return result;
	}

	/**
	 * 查询指定缓存
	 * 
	 * @return 指定缓存
	 */
	public CacheEntry getCache(String key) {
		// Stays null when no row has the key or the query throws, so callers must handle null.
		CacheEntry cacheEntry = null;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = openWritableDatabase();
			String sql = "SELECT " + Column.VALUE + ", " + Column.EXPIRE_TIME + " FROM cache" + " WHERE " + Column.KEY + "=?";
			cursor = db.rawQuery(sql, new String[] { IoUtils.toSafeString(IoUtils.toSafeString(key)) });
			if (cursor.moveToFirst() && !cursor.isAfterLast()) {
				String value = cursor.getString(0);
				long expireTime = cursor.getLong(1);
				
				cacheEntry = new CacheEntry(value, expireTime, 1);
            }
		} catch (Exception e) {
			Logger.error(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return cacheEntry;
	}

	/**
	 * 删除过期缓存
	 * 
	 * @param second 到期时间（秒）
	 * @return 影响的行数
	 *				 <=0:表示失败
	 */
	public int deleteExpiredCache(int second) {
		int result = -1;
		try {
			SQLiteDatabase db = openWritableDatabase();
			StringBuilder sb = new StringBuilder();
			// Rows are removed when expire_time is below now minus the given seconds, with now in
			// whole seconds, so expire_time must be stored in seconds. For example, at now =
			// 1,000,000 and second = 3600, every row with expire_time below 996,400 is deleted.
			sb.append(Column.EXPIRE_TIME).append("<")
			  .append(System.currentTimeMillis() / 1000 - second);
			result = db.delete("cache", sb.toString(), null);
		} catch (Exception e) {
			Logger.error(e);
		}
		return result;
	}

	/**
	 * 缓存表字段  
	 */
	class Column {
		public static final String KEY = "key";
		public static final String VALUE = "value";
		public static final String EXPIRE_TIME = "expire_time";
	}
}
