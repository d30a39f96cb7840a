/*
 * Stores and queries the games a user has marked as interesting in the interested_game table,
 * keyed by uc_id and game_id. The four list readers share one shape: they query all columns,
 * newest _id first, map each row by position into an InterestedGame, and replace an empty summary
 * with a localized placeholder. Writers insert one game or a batch in one transaction, update by
 * game id and delete by user and game ids. Failures are logged and turned into empty, zero, -1 or
 * false results, except where the database is opened before the try.
 */
package cn.brivovia.game9.model.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import cn.brivovia.game9.R;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.model.storage.DatabaseHelperProvider;
import cn.brivovia.game9.model.pojo.InterestedGame;
import cn.brivovia.game9.module.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class InterestedGameDao extends BaseDatabase {

	private InterestedGameDao() {
		super(DatabaseHelperProvider.getHelper(BrivoViaClientApplication
				.getInstance()));
	}

	/**
	 * A null column list returns every column in table order, so indexes 0 to 7 rely on the schema
	 * matching the InterestedGame constructor order.
	 */
	public ArrayList getAllInterestedGames() {
		Cursor cursor = null;
		ArrayList arraylist = new ArrayList();
		int i = -1;
		int j = -1;
		String s = null;
		String s1 = null;
		String s2 = null;
		String s3 = null;
		String s4 = null;
		int k = -1;
		try {
			cursor = openReadableDatabase().query("interested_game", null,
					null, null, null, null, "_id DESC");
			if (cursor != null && cursor.moveToFirst())
				for (; !cursor.isAfterLast(); cursor.moveToNext()) {
					i = cursor.getInt(0);
					j = cursor.getInt(1);
					s = cursor.getString(2);
					s1 = cursor.getString(3);
					s2 = cursor.getString(4);
					s3 = cursor.getString(5);
					s4 = cursor.getString(6);
					k = cursor.getInt(7);
					// A null or empty summary at index 4 is replaced by the string resource, so
					// callers get display text instead.
					if (TextUtils.isEmpty(s2))
						s2 = BrivoViaClientApplication.getInstance().getString(
								R.string.interested_game_no_summary);
					arraylist.add(new InterestedGame(i, j, s, s1, s2, s3, s4,
							k));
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
	 * Uses the same mapping as getAllInterestedGames, limited to rows whose uc_id equals s.
	 * String.valueOf binds a null s as the text "null".
	 */
	public ArrayList getInterestedGamesByUser(String s) {
		Cursor cursor = null;
		ArrayList arraylist = new ArrayList();
		int i = -1;
		int j = -1;
		String s1 = null;
		String s2 = null;
		String s3 = null;
		String s4 = null;
		String s5 = null;
		int k = -1;
		try {
			cursor = openReadableDatabase().query("interested_game", null,
					"uc_id=?", new String[] { String.valueOf(s) }, null, null,
					"_id DESC");
			if (cursor != null && cursor.moveToFirst())
				for (; !cursor.isAfterLast(); cursor.moveToNext()) {
					i = cursor.getInt(0);
					j = cursor.getInt(1);
					s1 = cursor.getString(2);
					s2 = cursor.getString(3);
					s3 = cursor.getString(4);
					s4 = cursor.getString(5);
					s5 = cursor.getString(6);
					k = cursor.getInt(7);
					if (TextUtils.isEmpty(s3))
						s3 = BrivoViaClientApplication.getInstance().getString(
								R.string.interested_game_no_summary);
					arraylist.add(new InterestedGame(i, j, s1, s2, s3, s4, s5,
							k));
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
	 * Returns a list even for one user and game pair, so duplicate rows all come back. s is the
	 * user id and s1 the game id.
	 */
	public ArrayList getInterestedGame(String s, String s1) {
		Cursor cursor = null;
		ArrayList arraylist = new ArrayList();
		int i = -1;
		int j = -1;
		String s2 = null;
		String s3 = null;
		String s4 = null;
		String s5 = null;
		String s6 = null;
		int k = -1;
		try {
			cursor = openReadableDatabase().query("interested_game", null,
					"uc_id=? and game_id=?", new String[] { s, s1 }, null,
					null, "_id DESC");
			if (cursor != null && cursor.moveToFirst())
				for (; !cursor.isAfterLast(); cursor.moveToNext()) {
					i = cursor.getInt(0);
					j = cursor.getInt(1);
					s2 = cursor.getString(2);
					s3 = cursor.getString(3);
					s4 = cursor.getString(4);
					s5 = cursor.getString(5);
					s6 = cursor.getString(6);
					k = cursor.getInt(7);
					if (TextUtils.isEmpty(s4))
						s4 = BrivoViaClientApplication.getInstance().getString(
								R.string.interested_game_no_summary);
					arraylist.add(new InterestedGame(i, j, s2, s3, s4, s5, s6,
							k));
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
	 * Rows of all other users. In SQL, NULL <> x is not true, so rows with a NULL uc_id are left
	 * out as well.
	 */
	public ArrayList getInterestedGamesExcludingUser(String s) {
		Cursor cursor = null;
		ArrayList arraylist = new ArrayList();
		int i = -1;
		int j = -1;
		String s1 = null;
		String s2 = null;
		String s3 = null;
		String s4 = null;
		String s5 = null;
		int k = -1;
		try {
			cursor = openReadableDatabase().query("interested_game", null,
					"uc_id<>?", new String[] { String.valueOf(s) }, null, null,
					"_id DESC");
			if (cursor != null && cursor.moveToFirst())
				for (; !cursor.isAfterLast(); cursor.moveToNext()) {
					i = cursor.getInt(0);
					j = cursor.getInt(1);
					s1 = cursor.getString(2);
					s2 = cursor.getString(3);
					s3 = cursor.getString(4);
					s4 = cursor.getString(5);
					s5 = cursor.getString(6);
					k = cursor.getInt(7);
					if (TextUtils.isEmpty(s3))
						s3 = BrivoViaClientApplication.getInstance().getString(
								R.string.interested_game_no_summary);
					arraylist.add(new InterestedGame(i, j, s1, s2, s3, s4, s5,
							k));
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
	 * Returns the number of rows deleted. It returns 0 both when nothing matched and when the call
	 * threw, so callers cannot tell these apart.
	 */
	public int deleteInterestedGame(String s, String s1) {
		int i = 0;
		try {
			SQLiteDatabase sqlitedatabase = openWritableDatabase();
			i = sqlitedatabase.delete("interested_game",
					"uc_id=? and game_id=?", new String[] { s, s1 });
		} catch (Exception exception) {
			Logger.error(exception);
		}
		return i;
	}

	/**
	 * Builds one placeholder per game id, so the ids are bound and not spliced into the SQL.
	 * Example: s="12", as={"7","8"} gives "uc_id=? and game_id in (?,?)" with args {"12","7","8"}.
	 * A null array throws inside the try and yields -1.
	 */
	public int deleteInterestedGames(String s, String as[]) {
		int i;
		try {
			SQLiteDatabase sqlitedatabase = openWritableDatabase();
			int j = as.length;
			String as1[] = new String[j + 1];
			as1[0] = s;
			StringBuilder stringbuilder = new StringBuilder();
			for (int k = 0; k < as.length; k++) {
				as1[k + 1] = as[k];
				stringbuilder.append('?').append(',');
			}

			String s1 = stringbuilder.toString();
			if (s1.endsWith(","))
				s1 = s1.substring(0, s1.length() - 1);
			String s2 = "uc_id=? and game_id in (" + s1 + ")";
			i = sqlitedatabase.delete("interested_game", s2, as1);
		} catch (Exception exception) {
			Logger.error(exception);
			return -1;
		}
		return i;
	}

	/**
	 * Selects the constant 1 only to count matches; the result is true when at least one row has
	 * this game and user. The database is opened before the try, so a failure there reaches the
	 * caller, while query failures are logged and give false.
	 */
	public boolean hasInterestedGame(int i, int j) {
		Cursor cursor = null;
		SQLiteDatabase sqlitedatabase = openReadableDatabase();
		try {
			cursor = sqlitedatabase.query("interested_game",
					new String[] { "1" }, "game_id=? and uc_id=?", new String[] {
							String.valueOf(i), String.valueOf(j) }, null, null,
					null);
			if (cursor == null)
				return false;
			else if (cursor.getCount() > 0)
				return true;
		} catch (Exception exception) {
			Logger.error(exception);
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return false;
	}

	/**
	 * Returns a map whose keys are the given ids found in the table, each mapped to true. Ids not
	 * found are absent, not false. A null or empty array skips the query and gives an empty map.
	 */
	public HashMap getInterestedGameIds(int ai[]) {
		Cursor cursor = null;
		HashMap hashmap = new HashMap();
		if (ai != null && ai.length != 0) {
			SQLiteDatabase sqlitedatabase = openReadableDatabase();
			StringBuilder stringbuilder = new StringBuilder();
			stringbuilder.append("(");
			// Ints are appended directly, so no placeholders are needed. {5, 9} builds "(5,9,",
			// and the delete below trims it to "(5,9" before the closing paren is added.
			for (int i = 0; i < ai.length; i++)
				stringbuilder.append((new StringBuilder()).append(ai[i])
						.append(",").toString());

			stringbuilder.delete(stringbuilder.lastIndexOf(","),
					stringbuilder.length());
			stringbuilder.append(")");
			try {
				cursor = sqlitedatabase
						.rawQuery(
								(new StringBuilder())
										.append("SELECT game_id FROM interested_game WHERE game_id IN ")
										.append(stringbuilder.toString())
										.toString(), null);
				// moveToNext starts before the first row, so this loop visits every row. Duplicate
				// game ids overwrite the same key.
				for (; cursor.moveToNext(); hashmap.put(Integer.valueOf(cursor
						.getInt(0)), Boolean.valueOf(true)))
					;
			} catch (Exception exception) {
				Logger.error(exception);
			} finally {
				if (cursor != null)
					cursor.close();
			}
		}
		return hashmap;
	}

	/**
	 * Maps the fields onto named columns and returns the new row id. It returns -1 when insert
	 * fails or throws.
	 */
	public long insertInterestedGame(InterestedGame interestedgame) {
		long l;
		try {
			SQLiteDatabase sqlitedatabase = openWritableDatabase();
			ContentValues contentvalues = new ContentValues();
			contentvalues.put("game_id", Integer.valueOf(interestedgame.gameId));
			contentvalues.put("package_name", interestedgame.packageName);
			contentvalues.put("title", interestedgame.gameName);
			contentvalues.put("summary", interestedgame.summary);
			contentvalues.put("icon_url", interestedgame.logourl);
			contentvalues.put("icon_dest_path", interestedgame.iconDestPath);
			contentvalues.put("uc_id", Integer.valueOf(interestedgame.ucId));
			l = sqlitedatabase.insert("interested_game", null, contentvalues);
		} catch (Exception exception) {
			Logger.error(exception);
			return -1L;
		}
		return l;
	}

	/**
	 * Inserts all items in one transaction. If any item throws, endTransaction runs without the
	 * success mark, so nothing is committed and false is returned. The database stays open for
	 * the other users of the shared helper.
	 */
	public boolean insertInterestedGames(ArrayList arraylist) {
		SQLiteDatabase sqlitedatabase = openWritableDatabase();
		try {
			// The statement is compiled once and bound again for each item; executeInsert runs in
			// the loop's update step, after the binds. bindString throws on a null field, which
			// aborts the whole batch.
			SQLiteStatement sqlitestatement = sqlitedatabase
					.compileStatement("insert into interested_game(game_id, package_name, title, summary, icon_url, icon_dest_path, uc_id) values(?, ?, ?, ?, ?, ?, ?)");
			sqlitedatabase.beginTransaction();
			InterestedGame interestedgame;
			for (Iterator iterator = arraylist.iterator(); iterator.hasNext(); sqlitestatement
					.executeInsert()) {
				interestedgame = (InterestedGame) iterator.next();
				sqlitestatement.bindLong(1, interestedgame.gameId);
				sqlitestatement.bindString(2, interestedgame.packageName);
				sqlitestatement.bindString(3, interestedgame.gameName);
				sqlitestatement.bindString(4, interestedgame.summary);
				sqlitestatement.bindString(5, interestedgame.logourl);
				sqlitestatement.bindString(6, interestedgame.iconDestPath);
				sqlitestatement.bindLong(7, interestedgame.ucId);
			}

			// setTransactionSuccessful must come before endTransaction, or the inserts are not
			// committed.
			sqlitedatabase.setTransactionSuccessful();
			sqlitedatabase.endTransaction();
		} catch (Exception exception) {
			Logger.warn(exception);
			// A failure in endTransaction here is also logged; both paths return false.
			try {
				sqlitedatabase.endTransaction();
			} catch (Exception exception1) {
				Logger.warn(exception1);
				return false;
			}
			return false;
		}
		return true;
	}

	/**
	 * Applies the values to every row with this game id, across all users, and returns the count.
	 * On error it logs at debug level and returns 0.
	 */
	public int updateInterestedGame(ContentValues contentvalues, int i) {
		int j;
		try {
			SQLiteDatabase sqlitedatabase = openReadableDatabase();
			j = sqlitedatabase.update("interested_game", contentvalues,
					"game_id=?", new String[] { String.valueOf(i) });
		} catch (Exception exception) {
			Logger.debug((new StringBuilder())
					.append("Interest#update interested game with game id error# exception:")
					.append(exception).toString());
			return 0;
		}
		return j;
	}

	/**
	 * A null where clause deletes every row, and the call returns how many were removed.
	 */
	public int clearInterestedGames() {
		int i;
		try {
			SQLiteDatabase sqlitedatabase = openWritableDatabase();
			i = sqlitedatabase.delete("interested_game", null, null);
		} catch (Exception exception) {
			Logger.warn(exception);
			return 0;
		}
		return i;
	}
}
