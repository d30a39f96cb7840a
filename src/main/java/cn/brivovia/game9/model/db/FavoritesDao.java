/*
 * Reads and deletes rows of the favorites table through the shared database helper. getFavorites
 * maps each row into a FavoriteGame, newest timestamp first, and removeFavorite deletes by game
 * id; both log failures instead of throwing.
 */
package cn.brivovia.game9.model.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.model.storage.DatabaseHelperProvider;
import cn.brivovia.game9.model.pojo.FavoriteGame;
import cn.brivovia.game9.module.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class FavoritesDao extends BaseDatabase {

	private FavoritesDao() {
		super(DatabaseHelperProvider.getHelper(BrivoViaClientApplication
				.getInstance()));
	}

	/**
	 * The SELECT names its columns, so cursor indexes 0 to 11 follow that list. An exception
	 * partway through the scan still returns the rows read so far.
	 */
	public List getFavorites() {
		Cursor cursor = null;
		List list = new ArrayList();
		try {
			cursor = openReadableDatabase()
					.rawQuery("SELECT game_id, title, version_name, version_code, url, app_url, app_icon_url, app_icon_dest_path, file_length, game_type, category, timestamp FROM favorites ORDER BY timestamp DESC",
							null);
			if (cursor.moveToFirst())
				for (; !cursor.isAfterLast(); cursor.moveToNext()) {
					int i = cursor.getInt(0);
					String s = cursor.getString(1);
					String s1 = cursor.getString(2);
					int j = cursor.getInt(3);
					String s2 = cursor.getString(4);
					String s3 = cursor.getString(5);
					String s4 = cursor.getString(6);
					String s5 = cursor.getString(7);
					int k = cursor.getInt(8);
					int l = cursor.getInt(9);
					String s6 = cursor.getString(10);
					String s7 = cursor.getString(11);
					list.add(new FavoriteGame(i, s, s1, j, s2, s3, s4, s5, k,
							l, s6, s7));
				}

		} catch (Exception exception) {
			Logger.error(exception);
		} finally {
			// The cursor stays null if opening the database or running the query throws, hence the
			// check.
			if (cursor != null)
				cursor.close();
		}
		return list;
	}

	/**
	 * Returns the number of rows deleted, 0 when no row has that game id, or -1 if the database
	 * call throws.
	 */
	public int removeFavorite(int i) {
		int j;
		try {
			SQLiteDatabase sqlitedatabase = openWritableDatabase();
			j = sqlitedatabase.delete("favorites",
					new StringBuilder().append("game_id=").append(i)
							.toString(), null);
		}

		catch (Exception exception) {
			Logger.error(exception);
			return -1;
		}

		return j;
	}
}
