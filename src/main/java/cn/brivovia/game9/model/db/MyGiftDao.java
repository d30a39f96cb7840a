/*
 * Reads and writes gift records in the my_gifts table and maps each row by column position into
 * MyGiftInfo. List and single-row lookups share the same fifteen-column mapping through two
 * private helpers, which take a where clause and its arguments. List results sort by expired and
 * then _id, both descending. Insert stores one gift, and delete removes only gifts of pickup type
 * 1. Failures are logged and yield an empty list, null, -1 or 0.
 */
package cn.brivovia.game9.model.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.model.storage.DatabaseHelperProvider;
import cn.brivovia.game9.model.pojo.MyGiftInfo;
import cn.brivovia.game9.module.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class MyGiftDao extends BaseDatabase {

	private MyGiftDao() {
		super(DatabaseHelperProvider.getHelper(BrivoViaClientApplication
				.getInstance()));
	}

	/**
	 * A null selection and null arguments make the query return every row.
	 */
	public List getAllGifts() {
		return queryGifts(null, null);
	}

	/**
	 * Passes no ordering, so the single row returned is the first one the database yields; returns
	 * null when nothing matches.
	 */
	public MyGiftInfo getGiftByRowId(int i) {
		return querySingleGift("_id=?", new String[] { String.valueOf(i) }, null);
	}

	/**
	 * The projection is null, so columns come back in table order and indexes 0 to 14 must match
	 * the MyGiftInfo constructor order. Indexes 1, 13 and 14 are read with getLong to match the
	 * long parameters.
	 */
	private List queryGifts(String s, String as[]) {
		Cursor cursor = null;
		ArrayList arraylist = new ArrayList();
		int i = -1;
		long l = -1L;
		int j = -1;
		String s1 = null;
		String s2 = null;
		int k = -1;
		int i1 = -1;
		int j1 = -1;
		String s3 = null;
		String s4 = null;
		String s5 = null;
		String s6 = null;
		int k1 = -1;
		long l1 = -1L;
		long l2 = -1L;
		try {
			cursor = openReadableDatabase().query("my_gifts", null, s, as, null,
							null, "expired DESC, _id DESC");
			if (cursor != null && cursor.moveToFirst())
				for (; !cursor.isAfterLast(); cursor.moveToNext()) {
					i = cursor.getInt(0);
					l = cursor.getLong(1);
					j = cursor.getInt(2);
					s1 = cursor.getString(3);
					s2 = cursor.getString(4);
					k = cursor.getInt(5);
					i1 = cursor.getInt(6);
					j1 = cursor.getInt(7);
					s3 = cursor.getString(8);
					s4 = cursor.getString(9);
					s5 = cursor.getString(10);
					s6 = cursor.getString(11);
					k1 = cursor.getInt(12);
					l1 = cursor.getLong(13);
					l2 = cursor.getLong(14);
					arraylist.add(new MyGiftInfo(i, l, j, s1, s2, k, i1, j1,
							s3, s4, s5, s6, k1, l1, l2));
				}

		} catch (Exception exception) {
			Logger.error(exception);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return arraylist;
	}

	/**
	 * Several rows may share a gift id. The ordering puts the highest expired value first, then
	 * the highest _id, and only that first row is returned.
	 */
	public MyGiftInfo getGiftByGiftId(long l) {
		return querySingleGift("gift_id=?", new String[] { String.valueOf(l) },
				"expired DESC, _id DESC");
	}

	private MyGiftInfo querySingleGift(String s, String as[], String s1) {
		Cursor cursor = null;
		try {
			cursor = openReadableDatabase().query("my_gifts", null, s, as, null,
							null, s1);
			// An empty result returns null; the finally block still closes the cursor.
			if (cursor == null || !cursor.moveToFirst()
					|| cursor.isAfterLast())
				return null;
			int i = cursor.getInt(0);
			long l3 = cursor.getLong(1);
			int j = cursor.getInt(2);
			String s8 = cursor.getString(3);
			String s9 = cursor.getString(4);
			int k = cursor.getInt(5);
			int i1 = cursor.getInt(6);
			int j1 = cursor.getInt(7);
			String s10 = cursor.getString(8);
			String s11 = cursor.getString(9);
			String s12 = cursor.getString(10);
			String s13 = cursor.getString(11);
			int k1 = cursor.getInt(12);
			long l4 = cursor.getLong(13);
			long l5 = cursor.getLong(14);
			return new MyGiftInfo(i, l3, j, s8, s9, k, i1, j1, s10,
					s11, s12, s13, k1, l4, l5);
		} catch (Exception exception) {
			Logger.error(exception);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return null;
	}

	/**
	 * Stores expireCd in the expired column, which list queries sort on. Returns the new row id,
	 * or -1 when insert fails or throws, and logs the insert result.
	 */
	public long insertGift(MyGiftInfo mygiftinfo) {
		long l;
		try {
			SQLiteDatabase sqlitedatabase = openWritableDatabase();
			ContentValues contentvalues = new ContentValues();
			contentvalues.put("gift_id", Long.valueOf(mygiftinfo.giftId));
			contentvalues.put("game_id", Integer.valueOf(mygiftinfo.gameId));
			contentvalues.put("package_name", mygiftinfo.packageName);
			contentvalues.put("gift_code", mygiftinfo.giftCode);
			contentvalues.put("pickup_type", Integer.valueOf(mygiftinfo.pickupType));
			contentvalues.put("is_transfer", Integer.valueOf(mygiftinfo.isTransfer));
			contentvalues.put("is_multi", Integer.valueOf(mygiftinfo.isMulti));
			contentvalues.put("title", mygiftinfo.title);
			contentvalues.put("summary", mygiftinfo.summary);
			contentvalues.put("icon_url", mygiftinfo.iconUrl);
			contentvalues.put("icon_dest_path",
					mygiftinfo.iconDestPath);
			contentvalues.put("expired", Integer.valueOf(mygiftinfo.expireCd));
			contentvalues.put("valid_time_begin",
					Long.valueOf(mygiftinfo.validTimeBegin));
			contentvalues.put("valid_time_end",
					Long.valueOf(mygiftinfo.validTimeEnd));
			l = sqlitedatabase.insert("my_gifts", null, contentvalues);
			Logger.info("%s result: %d", new Object[] { "Gift#",
					Long.valueOf(l) });
		} catch (Exception exception) {
			Logger.error(exception);
			return -1L;
		}
		return l;
	}

	/**
	 * Deletes only when pickup_type is 1, so gifts of other pickup types with this id remain.
	 * Returns the count, or 0 on error, which looks the same as no match.
	 */
	public int deleteGift(long l) {
		int i;
		try {
			SQLiteDatabase sqlitedatabase = openWritableDatabase();
			i = sqlitedatabase.delete("my_gifts",
					"pickup_type=? AND gift_id=?", new String[] {
							String.valueOf(1), String.valueOf(l) });
			Logger.info("%s result: %d", new Object[] { "Gift#",
					Integer.valueOf(i) });
		} catch (Exception exception) {
			Logger.error(exception);
			return 0;
		}
		return i;
	}

}
