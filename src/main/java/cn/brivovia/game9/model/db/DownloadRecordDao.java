/*
 * Reads and writes rows of download_records, all through the helper that DatabaseHelperProvider
 * supplies. Every read goes through query, which maps columns by position into DownloadRecord and
 * orders newest first, so first() always yields the latest matching row. Writes go through the two
 * update methods, which log failures and return 0 changed rows. A game's app record is matched by
 * game id, package name and type, while per-row changes go by _id.
 */
package cn.brivovia.game9.model.db;

import android.content.ContentValues;
import android.database.Cursor;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.model.pojo.DownloadRecord;
import cn.brivovia.game9.model.storage.DatabaseHelperProvider;
import cn.brivovia.game9.module.log.Logger;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * download_records table. A game has one app record (type APP_TYPE, keyed by game id and package
 * name) and may have one data-package record (type PACKET_TYPE, keyed by its row id).
 */
public class DownloadRecordDao extends BaseDatabase {
	/**
	 * COLUMNS must list columns in the exact order query reads them by index, 0 to 22; adding a
	 * column means changing both places.
	 */
	private static final String TABLE = "download_records";
	private static final String COLUMNS = "_id, game_id, pkg_name, app_name, version_name, version_code, app_url,"
			+ " app_dest_path, app_icon_url, app_icon_dest_path, signature, downloaded_bytes, file_length,"
			+ " download_state, error_state, game_type, category, type, version_update_desc, ch_id,"
			+ " is_default_ch, old_game_id, timestamp";
	/** Downloading (0, 1), queued (7) and waiting (8). */
	private static final String RUNNING = "download_state IN (0, 1, 7, 8)";
	/**
	 * Its three placeholders are filled by gameArgs in the same order: game id, package name,
	 * type.
	 */
	private static final String GAME = "game_id=? AND pkg_name=? AND type=?";

	/**
	 * Private, so instances come from ServiceLocator.get, which calls this constructor
	 * reflectively and caches one per class.
	 */
	private DownloadRecordDao() {
		super(DatabaseHelperProvider.getHelper(BrivoViaClientApplication.getInstance()));
	}

	public long insertRecord(DownloadRecord record) {
		try {
			ContentValues values = new ContentValues();
			// With no positive id, _id is left out and the row id returned by insert tells the
			// caller which id was used.
			if (record.id > 0) {
				values.put("_id", record.id);
			}
			values.put("game_id", record.gameId);
			values.put("pkg_name", record.pkgName);
			values.put("app_name", record.appName);
			values.put("version_name", record.versionName);
			values.put("version_code", record.versionCode);
			values.put("app_url", record.appUrl);
			values.put("app_dest_path", record.appDestPath);
			values.put("app_icon_url", record.appIconUrl);
			values.put("app_icon_dest_path", record.appIconDestPath);
			values.put("signature", record.signature);
			values.put("downloaded_bytes", record.downloadedBytes);
			values.put("file_length", record.fileLength);
			values.put("download_state", record.downloadState);
			values.put("error_state", record.errorState);
			values.put("game_type", record.gameType);
			values.put("category", record.category);
			values.put("type", record.type);
			values.put("version_update_desc", record.versionUpdateDesc);
			values.put("ch_id", record.chId);
			values.put("is_default_ch", record.isDefaultCh);
			values.put("old_game_id", record.oldGameId);
			values.put("timestamp", record.timestamp);
			// insert returns the new row id, or -1 when it fails; a thrown exception also ends in
			// -1, so callers see one failure value.
			return openWritableDatabase().insert(TABLE, null, values);
		} catch (Exception e) {
			Logger.error(e);
			return -1;
		}
	}

	/**
	 * Number of app records not yet downloaded completely.
	 */
	public int getDownloadCount() {
		Cursor cursor = null;
		try {
			// Counts app-type rows in any state but complete, so paused, failed and queued ones
			// count too; data-package rows never do.
			cursor = openReadableDatabase().rawQuery("SELECT count(*) FROM " + TABLE + " WHERE type=? AND download_state<>?",
					new String[] { String.valueOf(DownloadRecord.APP_TYPE), String.valueOf(DownloadRecord.STATE_COMPLETE) });
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} catch (Exception e) {
			Logger.error(e);
			return 0;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Reads every record, keyed by row id, newest first.
	 */
	public Map loadRecords() {
		// LinkedHashMap keeps the newest-first order that query returns.
		Map records = new LinkedHashMap();
		for (Object o : query(null, null)) {
			DownloadRecord record = (DownloadRecord) o;
			records.put(Integer.valueOf(record.id), record);
		}
		return records;
	}

	/**
	 * App records of the given games keyed by game id.
	 */
	public Map getRecordsByGameIds(int[] gameIds) {
		Map records = new LinkedHashMap();
		// Null or empty input returns an empty map without touching the database.
		if (gameIds == null || gameIds.length == 0) {
			return records;
		}
		// The type placeholder comes first, so args[0] holds the type; for gameIds {3, 5} this
		// builds "type=? AND game_id IN (?,?)" with args {APP_TYPE, "3", "5"}.
		StringBuilder where = new StringBuilder("type=? AND game_id IN (");
		String[] args = new String[gameIds.length + 1];
		args[0] = String.valueOf(DownloadRecord.APP_TYPE);
		for (int i = 0; i < gameIds.length; i++) {
			where.append(i == 0 ? "?" : ",?");
			args[i + 1] = String.valueOf(gameIds[i]);
		}
		where.append(')');
		for (Object o : query(where.toString(), args)) {
			DownloadRecord record = (DownloadRecord) o;
			// Rows arrive newest first and put overwrites, so if a game id had several app
			// records, the one with the smallest _id would be kept.
			records.put(Integer.valueOf(record.gameId), record);
		}
		return records;
	}

	public List getDownloadingRecords() {
		// RUNNING has no placeholders, so no arguments are passed.
		return query(RUNNING, null);
	}

	public DownloadRecord queryRecord(int gameId, String pkgName) {
		// Null when no row matches or the query failed, since query gives an empty list in both
		// cases.
		return first(query(GAME, gameArgs(gameId, pkgName, DownloadRecord.APP_TYPE)));
	}

	public DownloadRecord queryDataPackageRecord(int gameId, String pkgName) {
		return first(query(GAME, gameArgs(gameId, pkgName, DownloadRecord.PACKET_TYPE)));
	}

	/**
	 * The app record whose package, version and file size match an installed apk.
	 */
	public DownloadRecord queryRecord(String pkgName, int versionCode, long fileLength) {
		// String.valueOf binds a null package name as the text "null", not SQL NULL.
		return first(query("pkg_name=? AND version_code=? AND file_length=? AND type=?", new String[] {
				String.valueOf(pkgName), String.valueOf(versionCode), String.valueOf(fileLength),
				String.valueOf(DownloadRecord.APP_TYPE) }));
	}

	public DownloadRecord getRecord(int gameId) {
		// Ignores the package name and takes the newest app record of the game.
		return first(query("game_id=? AND type=?",
				new String[] { String.valueOf(gameId), String.valueOf(DownloadRecord.APP_TYPE) }));
	}

	public boolean hasRecord(int gameId) {
		return getRecord(gameId) != null;
	}

	/**
	 * downloadState, versionCode and errorState of the app record, or null without one.
	 */
	public JSONObject queryRecordJson(int gameId, String pkgName) {
		// Built on the app record only; a data-package record alone still gives null.
		DownloadRecord record = queryRecord(gameId, pkgName);
		if (record == null) {
			return null;
		}
		JSONObject json = new JSONObject();
		try {
			json.put("downloadState", record.downloadState);
			json.put("versionCode", record.versionCode);
			json.put("errorState", record.errorState);
		} catch (Exception e) {
			Logger.error(e);
		}
		return json;
	}

	/**
	 * State of the game's data package, which is still to be fetched or unpacked after the apk
	 * completes; -1 when the game has none.
	 */
	public int getInstallState(int gameId, String pkgName) {
		// Reads the data-package record, not the app record.
		DownloadRecord record = queryDataPackageRecord(gameId, pkgName);
		return record == null ? -1 : record.downloadState;
	}

	/**
	 * downloadBytes and downloadLength summed over the app and data-package records.
	 */
	public JSONObject queryGameProgress(int gameId, String pkgName) {
		JSONObject json = new JSONObject();
		Cursor cursor = null;
		try {
			// Sums over both record types, so with an app row at 100 of 200 bytes and a package
			// row at 50 of 300, downloadBytes is 150 and downloadLength 500. With no rows, sum
			// yields NULL, which the isNull check turns into an empty object.
			cursor = openReadableDatabase().rawQuery("SELECT sum(downloaded_bytes), sum(file_length) FROM " + TABLE
					+ " WHERE game_id=? AND pkg_name=?", new String[] { String.valueOf(gameId), String.valueOf(pkgName) });
			if (cursor.moveToFirst() && !cursor.isNull(0)) {
				json.put("downloadBytes", cursor.getLong(0));
				json.put("downloadLength", cursor.getLong(1));
			}
		} catch (Exception e) {
			Logger.error(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return json;
	}

	public int updateGameState(int gameId, String pkgName, long downloadedBytes, long fileLength, int downloadState) {
		// Defaults errorState to no error, so every progress update through this overload clears
		// an earlier error.
		return updateGameState(gameId, pkgName, downloadedBytes, fileLength, downloadState, DownloadRecord.ERROR_STATE_NO_ERROR);
	}

	public int updateGameState(int gameId, String pkgName, long downloadedBytes, long fileLength,
			int downloadState, int errorState) {
		// Touches only the app record; the data-package record is changed through
		// updateRecordState by its _id.
		return update(GAME, gameArgs(gameId, pkgName, DownloadRecord.APP_TYPE), downloadedBytes, fileLength, downloadState,
				errorState);
	}

	public int updateRecordState(int id, long downloadedBytes, long fileLength, int downloadState) {
		return updateRecordState(id, downloadedBytes, fileLength, downloadState, DownloadRecord.ERROR_STATE_NO_ERROR);
	}

	public int updateRecordState(int id, long downloadedBytes, long fileLength, int downloadState, int errorState) {
		// Matches by _id alone, so it works for either record type.
		return update("_id=?", new String[] { String.valueOf(id) }, downloadedBytes, fileLength, downloadState,
				errorState);
	}

	/**
	 * Deletes the app and data-package records of a game.
	 */
	public int deleteGameRecords(int gameId, String pkgName) {
		try {
			// Matches no type, so both the app and the data-package rows go.
			return openWritableDatabase().delete(TABLE, "game_id=? AND pkg_name=?",
					new String[] { String.valueOf(gameId), String.valueOf(pkgName) });
		} catch (Exception e) {
			Logger.error(e);
			return 0;
		}
	}

	/**
	 * Running downloads become paused.
	 */
	public int resetRunningTasks() {
		ContentValues values = new ContentValues();
		values.put("download_state", DownloadRecord.STATE_PAUSE);
		// Only download_state changes; error_state is left as it was.
		return update(values, RUNNING, null);
	}

	/**
	 * Failed downloads become paused with no error, so they can be resumed.
	 */
	public int clearFailedTasks() {
		ContentValues values = new ContentValues();
		values.put("download_state", DownloadRecord.STATE_PAUSE);
		values.put("error_state", DownloadRecord.ERROR_STATE_NO_ERROR);
		// Only rows in STATE_ERROR are touched.
		return update(values, "download_state=?", new String[] { String.valueOf(DownloadRecord.STATE_ERROR) });
	}

	/**
	 * A negative byte count or length leaves the stored value.
	 */
	private int update(String where, String[] args, long downloadedBytes, long fileLength, int downloadState,
			int errorState) {
		ContentValues values = new ContentValues();
		// A negative value leaves that column out; updateRecordState(id, -1, 2048, state) writes
		// only file_length 2048 and the two states.
		if (downloadedBytes >= 0) {
			values.put("downloaded_bytes", downloadedBytes);
		}
		if (fileLength >= 0) {
			values.put("file_length", fileLength);
		}
		// Both states are always written, whatever the byte counts.
		values.put("download_state", downloadState);
		values.put("error_state", errorState);
		return update(values, where, args);
	}

	private int update(ContentValues values, String where, String[] args) {
		try {
			// Returns the number of rows changed; an exception gives 0, the same as no match.
			return openWritableDatabase().update(TABLE, values, where, args);
		} catch (Exception e) {
			Logger.error(e);
			return 0;
		}
	}

	private static String[] gameArgs(int gameId, String pkgName, int type) {
		// Order follows the GAME placeholders.
		return new String[] { String.valueOf(gameId), String.valueOf(pkgName), String.valueOf(type) };
	}

	private static DownloadRecord first(List records) {
		// The first element is the newest row because query orders by _id descending.
		return records.isEmpty() ? null : (DownloadRecord) records.get(0);
	}

	private List query(String where, String[] args) {
		List records = new ArrayList();
		Cursor cursor = null;
		try {
			// A null where reads every row; the descending order is what first() and the keyed
			// maps rely on.
			cursor = openReadableDatabase().rawQuery("SELECT " + COLUMNS + " FROM " + TABLE
					+ (where == null ? "" : " WHERE " + where) + " ORDER BY _id DESC", args);
			while (cursor.moveToNext()) {
				DownloadRecord record = new DownloadRecord();
				// Indices follow the order of COLUMNS.
				record.id = cursor.getInt(0);
				record.gameId = cursor.getInt(1);
				record.pkgName = cursor.getString(2);
				record.appName = cursor.getString(3);
				record.versionName = cursor.getString(4);
				record.versionCode = cursor.getInt(5);
				record.appUrl = cursor.getString(6);
				record.appDestPath = cursor.getString(7);
				record.appIconUrl = cursor.getString(8);
				record.appIconDestPath = cursor.getString(9);
				record.signature = cursor.getString(10);
				record.downloadedBytes = cursor.getLong(11);
				record.fileLength = cursor.getLong(12);
				record.downloadState = cursor.getInt(13);
				record.errorState = cursor.getInt(14);
				record.gameType = cursor.getInt(15);
				record.category = cursor.getString(16);
				record.type = cursor.getInt(17);
				record.versionUpdateDesc = cursor.getString(18);
				record.chId = cursor.getString(19);
				record.isDefaultCh = cursor.getInt(20);
				record.oldGameId = cursor.getInt(21);
				record.timestamp = cursor.getLong(22);
				records.add(record);
			}
		} catch (Exception e) {
			// After a failure, the rows read before it are returned, often none, so callers see it
			// as an empty or short result.
			Logger.error(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return records;
	}
}
