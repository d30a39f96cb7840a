/*
 * Saves, lists and deletes debug-log records through a ContentProvider at CONTENT_URI rather than
 * through the shared SQLiteOpenHelper, using the application context's ContentResolver. insertLog
 * maps a LargeChunkInfo into the log columns, and getAllLogs maps rows back into LargeChunkInfo
 * objects. The delete methods remove rows by id list, by insert time or all at once. Failures are
 * logged and turned into -1 for the insert, 0 for deletes, and a partial or empty list for the
 * read.
 */
package cn.brivovia.game9.model.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.model.pojo.LargeChunkInfo;
import cn.brivovia.game9.module.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * DebugLog保存
 */
public class DebugLogDao {
	/**
	 * Every call in this class goes to this one provider path.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://cn.brivovia.game9.privider/debuglog");
	private Context context;

	private DebugLogDao() {
		// Uses the application instance as the context, so the resolver is not tied to any
		// activity.
		context = BrivoViaClientApplication.getInstance();
	}

	/**
	 * DebugLog保存
	 * @param info 基本信息实体
	 * @return 1表示成功, -1表示失败
	 */
	public long insertLog(LargeChunkInfo info) {
		long result = -1;
		try {
			ContentValues values = new ContentValues();
			// LargeChunkInfo fields go into the log columns: size as priority, offset as
			// insert_time, flags as extend1 and tag as extend2. getAllLogs reads them back in the
			// same order.
			values.put(Column.DATA, info.data);
			values.put(Column.PRIORITY, info.size);
			values.put(Column.INSERT_TIME, info.offset);
			values.put(Column.EXTEND1, info.flags);
			values.put(Column.EXTEND2, info.tag);

			Uri newReview = context.getContentResolver().insert(CONTENT_URI, values);
			Logger.debug("%s result: %s", "Stat#", newReview);
			// A null Uri means the provider stored nothing. Any non-null Uri is reported as 1, not
			// as the new id.
			if (newReview != null) {
				result = 1;
			}
		} catch (Exception e) {
			Logger.error(e);
		}
		return result;
	}

	/**
	 * @return 所有保存的log list
	 */
	public List getAllLogs() {
		List logs = new ArrayList();
		Cursor cursor = null;
		try {
			// A null projection returns all columns, which are read by index 0 to 5, so this
			// depends on the provider's column order.
			cursor = context.getContentResolver().query(CONTENT_URI, null, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					long id = cursor.getLong(0);
					byte[] data = cursor.getBlob(1);
					int priority = cursor.getInt(2);
					long insertTime = cursor.getLong(3);
					int extend1 = cursor.getInt(4);
					String extend2 = cursor.getString(5);

					LargeChunkInfo info = new LargeChunkInfo(id, data, priority, insertTime, extend1, extend2);
					logs.add(info);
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
		return logs;
	}

	/**
	 * 删除指定id的logs
	 * @param ids 所有id字符串
	 * @return 影响的行数 <=0:表示失败
	 */
	public int deleteLogsByIds(String ids) {
		int result = 0;
		try {
			ContentResolver resolver = context.getContentResolver();
			// ids is appended as-is after "in", so the caller must pass a complete parenthesised
			// list. For example, "(3,7,9)" deletes the rows with _id 3, 7 and 9.
			StringBuilder where = new StringBuilder();
			where.append(Column._ID).append(" in ").append(ids);

			result = resolver.delete(CONTENT_URI, where.toString(), null);

			Logger.debug("%s result: %d", "DebugLog#", result);
		} catch (Exception e) {
			Logger.error(e);
			result = 0;
		}
		return result;
	}

	/**
	 * 删除所有的logs
	 * @return <=0表示失败 >0表示成功
	 */
	public int deleteAllLogs() {
		int result = 0;
		try {
			// A null selection deletes every row the provider holds.
			result = context.getContentResolver().delete(CONTENT_URI, null, null);
			Logger.debug("%s result: %d", "DebugLog#", result);
		} catch (Exception e) {
			Logger.error(e);
			result = 0;
		}
		return result;
	}

	/**
	 * 删除指定时间之前的log
	 * @param time 时间点
	 * @return 影响的行数 <=0:表示失败
	 */
	public int deleteLogsBefore(long time) {
		int result = 0;
		try {
			// Deletes rows with insert_time strictly less than time. insert_time holds whatever
			// LargeChunkInfo.offset carried at insert, so time must use the same unit.
			StringBuilder where = new StringBuilder();
			where.append(Column.INSERT_TIME).append('<').append(time);
			result = context.getContentResolver().delete(CONTENT_URI, where.toString(), null);
			Logger.debug("%s result: %d", "Stat#", result);
		} catch (Exception e) {
			Logger.error(e);
			result = 0;
		}
		return result;
	}

	class Column {
		public static final String _ID = "_id";
		public static final String DATA = "data";
		public static final String PRIORITY = "priority";
		public static final String INSERT_TIME = "insert_time";
		public static final String EXTEND1 = "extend1";
		public static final String EXTEND2 = "extend2";
	}
}
