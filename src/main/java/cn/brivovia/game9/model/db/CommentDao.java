/*
 * Keeps comments in the comment table, one row per game id as long as saveComment is the writer.
 * saveComment first calls trimComments, then updates the game's row and inserts only when nothing
 * was updated. getLatestComment reads back the newest row for a game. UpdateInfo carries the
 * comment: versionCode holds the game id, fileName the comment, state the rating and fileSize the
 * comment time.
 */
package cn.brivovia.game9.model.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.model.storage.DatabaseHelperProvider;
import cn.brivovia.game9.model.pojo.UpdateInfo;
import cn.brivovia.game9.module.log.Logger;

/**
 * 评论表
 * 1.保存
 * 2.删除:保存前判断如果大于99条,删除最早的一条
 * 3.查询
 */
public class CommentDao extends BaseDatabase {
	
	private CommentDao() {
		super(DatabaseHelperProvider.getHelper(BrivoViaClientApplication.getInstance()));
	}
	
	/**
	 * 查询最新评论
	 * @param gameId 游戏Id
	 * @return 最新的评论
	 */
	public UpdateInfo getLatestComment(int gameId) {
		UpdateInfo comment = null;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = openReadableDatabase();
			// The int game id is concatenated into the query. Ordering by newest comment_time with
			// LIMIT 1 keeps only that row.
			cursor = db.rawQuery("SELECT * FROM " + Column.TABLE_NAME 
									+ " WHERE " + Column.GAME_ID + "=" 
									+ gameId + " ORDER BY " + Column.COMMENT_TIME + " DESC LIMIT 1", null);
			if (cursor != null && cursor.moveToFirst() && !cursor.isAfterLast()) {
				comment = new UpdateInfo();
                // Fields are read by position from SELECT *, so they follow the table's column
                // order.
                comment.id = cursor.getInt(0);
                comment.versionCode = cursor.getInt(1);
                comment.fileName = cursor.getString(2);
                comment.state = cursor.getInt(3);
                comment.fileSize = cursor.getLong(4);
            }
		} catch (Exception e) {
			Logger.error(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return comment;
	}
	
	/**
	 * 保存评论
	 * 保存前超出99条时删除最早的一条
	 * @param comment 评论信息
	 * @return 影响的行数 <=0:表示失败
	 */
	public long saveComment(UpdateInfo comment) {
		// Trimming runs before the write. With 99 rows nothing is trimmed and an insert makes 100;
		// the next save trims back to 99 before writing, so the table stays near 100 rows.
		trimComments();
		
		// Opened outside the try, so a failure to open the database reaches the caller instead of
		// returning -1.
		SQLiteDatabase db = openWritableDatabase();
		long result = -1;
		try {
			ContentValues values = new ContentValues();
            values.put(Column.GAME_ID, comment.versionCode);
            values.put(Column.COMMENT, comment.fileName);
            values.put(Column.RATING, comment.state);
            values.put(Column.COMMENT_TIME, comment.fileSize);
			
            String where = Column.GAME_ID + "=?";
            String[] whereArgs = new String[] { "" + comment.versionCode };
            // Update comes first, so a game that already has a row gets it overwritten, and result
            // is the number of rows changed.
            result = db.update(Column.TABLE_NAME, values, where, whereArgs);
            
            if (result == 0) {// 若没有更新需要执行插入操作
            	// Here result becomes the new row id cast to int, or -1 if the insert fails.
            	result = (int) db.insert(Column.TABLE_NAME, null, values);
            }
		} catch (Exception e) {
			Logger.error(e);
			result = -1;
		}
		return result;
	}
	
	/**
	 * 评论超过99条时删除最早的一条
	 */
	public void trimComments() {
		Cursor cursor = null;
		// Also opened outside the try, so opening errors reach the caller.
		SQLiteDatabase db = openWritableDatabase();
		try {
			String sql = "SELECT count(*) FROM " + Column.TABLE_NAME;
			cursor = db.rawQuery(sql, null);
			if (cursor != null && cursor.moveToFirst() && !cursor.isAfterLast()) {
				int count = cursor.getInt(0);
				// count > 99 means 100 or more. For example, at 100 rows the oldest is removed,
				// leaving 99 before the save adds one.
				if (count > 99) {
					// Deletes every row sharing the smallest comment_time, so ties remove more
					// than one row.
					sql = "delete from comment where comment_time=(select min(comment_time) from comment)";
					db.execSQL(sql);
				}
				
			}
		} catch (Exception e) {
			Logger.error(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	class Column {
		public static final String TABLE_NAME = "comment";
		public static final String GAME_ID = "game_id";
		public static final String COMMENT = "comment";
		public static final String RATING = "rating";
		public static final String COMMENT_TIME = "comment_time";
	}

}
