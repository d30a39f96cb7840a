/*
 * Stores and reads bookmarks in the bookmarks table, with plain bookmarks and game bookmarks kept
 * in the same table and told apart by the game_id column. Writes pass title and url through
 * IoUtils.toSafeString and also store IoUtils.hash of the url in url_hash. The url-based lookup
 * and delete match on that hash column rather than on the url text. Each method catches its
 * exceptions, logs them through Logger and returns a fallback instead: the rows read so far,
 * false, or -1.
 */
package cn.brivovia.game9.model.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.lib.util.IoUtils;
import cn.brivovia.game9.model.storage.DatabaseHelperProvider;
import cn.brivovia.game9.model.pojo.GameItem;
import cn.brivovia.game9.model.pojo.StatItem;
import cn.brivovia.game9.module.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏夹数据库操作类
 * 1.保存
 * 2.删除:按收藏夹id删除/按url删除
 * 3.查询:返回所有的收藏夹列表
 */
public class BookmarkDao extends BaseDatabase {

	/**
	 * Gets its helper from DatabaseHelperProvider using the application instance, so callers pass
	 * in no context.
	 */
	private BookmarkDao() {
		super(DatabaseHelperProvider.getHelper(BrivoViaClientApplication.getInstance()));
	}

	/**
	 * 查询所有非游戏的收藏夹列表
	 * @return 收藏夹列表
	 */
	public List getBookmarks() {
		List bookmarks = new ArrayList();
		Cursor cursor = null;
		try {
			SQLiteDatabase db = openReadableDatabase();
			// Only rows with a NULL game_id count as plain bookmarks, newest timestamp first. The
			// four columns are read back below by index in the order listed here.
			cursor = db.rawQuery("SELECT " + Column._ID + ", " + Column.TITLE + ", " + Column.URL + ", " + Column.TIMESTAMP + " FROM bookmarks" + " where game_id IS NULL " + " ORDER BY " + Column.TIMESTAMP + " DESC", null);
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					int _id = cursor.getInt(0);
					String title = cursor.getString(1);
					String url = cursor.getString(2);
					String timestamp = cursor.getString(3);

					GameItem gameItem = new GameItem(_id, title, url, timestamp);
					bookmarks.add(gameItem);
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			Logger.error(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return bookmarks;
	}

	/**
	 * 保存收藏夹(title/url)
	 * @param title 标题
	 * @param url 网址
	 * @return 新纪录Id <=0:表示失败
	 */
	public int insertBookmark(String title, String url) {
		int result = -1;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = openWritableDatabase();
			ContentValues values = new ContentValues();

			// Title and url are stored after IoUtils.toSafeString, while the hash is taken from
			// the raw url, the same way hasBookmark and deleteBookmarkByUrl compute it before
			// matching.
			String softTitle = IoUtils.toSafeString(title);
			String softUrl = IoUtils.toSafeString(url);
			String urlHash = IoUtils.hash(url);
			values.put(Column.TITLE, softTitle);
			values.put(Column.URL, softUrl);
			values.put(Column.URL_HASH, urlHash);
			// With CONFLICT_IGNORE a constraint clash does not throw. The long row id is narrowed
			// to int, and result stays -1 if anything above throws.
			result = (int) db.insertWithOnConflict("bookmarks", null, values, SQLiteDatabase.CONFLICT_IGNORE);
		} catch (Exception e) {
			Logger.error(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			cursor = null;
		}
		return result;
	}

	/**
	 * 通过收藏夹id删除指定的收藏夹
	 * @param _id 收藏夹Id
	 * @return 影响的行数
	 */
	public int deleteBookmarkById(int _id) {
		int result = -1;
		try {
			SQLiteDatabase db = openWritableDatabase();
			String where = Column._ID + "=?";
			String[] selectionArgs = new String[] { String.valueOf(_id) };
			// Returns the number of rows removed, so 0 means no bookmark had this _id and -1 only
			// comes from a caught exception.
			result = db.delete("bookmarks", where, selectionArgs);
		} catch (Exception e) {
			Logger.error(e);
		}
		return result;
	}

	/**
	 * 通过url删除收藏夹信息
	 * @param url 网址
	 * @return 被删除记录的Id, -1表示失败
	 */
	public int deleteBookmarkByUrl(String url) {
		int result = -1;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = openWritableDatabase();
			String urlHash = IoUtils.hash(url);
			// Matches on url_hash, the same hash the insert methods write. Only the first matching
			// row is used below.
			String sql = "SELECT " + Column._ID + " FROM bookmarks" + " WHERE " + Column.URL_HASH + "='" + urlHash + "'";
			cursor = db.rawQuery(sql, null);
			if (cursor.moveToFirst() && !cursor.isAfterLast()) {
				result = cursor.getInt(0);
				// Deletes by the _id just read, so if several rows share the hash only that one
				// goes. The returned value is that _id, not a row count.
				sql = "DELETE FROM bookmarks" + " WHERE " + Column._ID + " =" + result;
				db.execSQL(sql);
			}
		} catch (Exception e) {
			Logger.error(e);
			result = -1;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}
	/**
	 * 通过url查询是否有收藏夹信息
	 * @param url 网址
	 * @return 是否存在该url
	 */
	public boolean hasBookmark(String url) {
		boolean result = false;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = openReadableDatabase();
			String urlHash = IoUtils.hash(url);
			// Matches url_hash in any row, so game bookmarks count here as well as plain ones.
			String sql = "SELECT 1 FROM bookmarks" + " WHERE " + Column.URL_HASH + "='" + urlHash + "'";
			cursor = db.rawQuery(sql, null);
			if (cursor.moveToFirst() && !cursor.isAfterLast()) {
				result = true;
			}
		} catch (Exception e) {
			Logger.error(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	public int insertGameBookmark(StatItem bookmark) {
		int result = -1;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = openWritableDatabase();
			ContentValues values = new ContentValues();

			// The StatItem fields are written into the game columns: iconUrl goes to game_id,
			// packageName to game_name and summary to logo.
			String softTitle = IoUtils.toSafeString(bookmark.title);
			String softUrl = IoUtils.toSafeString(bookmark.url);
			String urlHash = IoUtils.hash(bookmark.url);
			String gameId = IoUtils.toSafeString(bookmark.iconUrl);
			String gameName = IoUtils.toSafeString(bookmark.packageName);
			String logo = IoUtils.toSafeString(bookmark.summary);
			values.put(Column.TITLE, softTitle);
			values.put(Column.URL, softUrl);
			values.put(Column.URL_HASH, urlHash);
			values.put(Column.GAME_ID, gameId);
			values.put(Column.GAME_NAME, gameName);
			values.put(Column.LOGO, logo);
			result = (int) db.insertWithOnConflict("bookmarks", null, values, SQLiteDatabase.CONFLICT_IGNORE);
		} catch (Exception e) {
			Logger.error(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			cursor = null;
		}
		return result;
	}

	public List getGameBookmarks() {
		List bookmarks = new ArrayList();
		Cursor cursor = null;
		try {
			SQLiteDatabase db = openReadableDatabase();
			// The game_id != '' test also drops rows whose game_id is NULL, since a comparison
			// with NULL is never true in SQL. So this list and getBookmarks never share a row, and
			// a row with an empty game_id appears in neither.
			cursor = db.rawQuery("SELECT " + Column._ID + ", " + Column.TITLE + ", " + Column.GAME_ID + ", " + Column.GAME_NAME + "," + Column.LOGO + "," +Column.URL + ", " + Column.TIMESTAMP + " FROM bookmarks" + " where game_id !=''" + " ORDER BY " + Column.TIMESTAMP + " DESC", null);
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					int _id = cursor.getInt(0);
					String title = cursor.getString(1);
					String gameId = cursor.getString(2);
					String gameName = cursor.getString(3);
					String logo = cursor.getString(4);
					String url = cursor.getString(5);
					String timestamp = cursor.getString(6);

					StatItem statItem = new StatItem(_id, title, gameId, gameName, url, logo, timestamp);
					bookmarks.add(statItem);
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			Logger.error(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return bookmarks;
	}

	/**
	 * Column names shared by the bookmark queries. The raw SQL above also spells out the table
	 * name and game_id directly.
	 */
	static class Column {
		public static final String GAME_ID = "game_id";
		public static final String LOGO = "logo";
		public static final String GAME_NAME = "game_name";
		static final String _ID = "_id";
		static final String TITLE = "title";
		static final String URL = "url";
		static final String URL_HASH = "url_hash";
		static final String TIMESTAMP = "timestamp";
	}
}
