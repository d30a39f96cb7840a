/*
 * Creates and hands out the app's single SQLiteOpenHelper. getHelper builds it lazily, once. The
 * first open of a missing database file runs onCreate, which builds every table in one pass. The
 * whole layout belongs to schema version 1, so all tables are created together rather than step by
 * step.
 */
package cn.brivovia.game9.model.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The one database shared by every DAO in model.db. Column order follows the DAOs' positional reads.
 */
public class DatabaseHelperProvider extends SQLiteOpenHelper {
	private static DatabaseHelperProvider instance;

	private DatabaseHelperProvider(Context context) {
		super(context, "game9.db", null, 1);
	}

	/**
	 * Synchronized so that two threads cannot each build a helper. The application context is kept
	 * so the shared instance does not hold on to a shorter-lived context passed in by the caller.
	 */
	public static synchronized SQLiteOpenHelper getHelper(Context context) {
		if (instance == null) {
			instance = new DatabaseHelperProvider(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// url_hash is UNIQUE, so a second bookmark with the same hash fails or replaces the first,
		// depending on the conflict mode used on insert. timestamp defaults to the local time of
		// insertion.
		db.execSQL("CREATE TABLE bookmarks (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, url TEXT,"
				+ " url_hash TEXT UNIQUE, timestamp TEXT DEFAULT (datetime('now','localtime')),"
				+ " game_id TEXT, game_name TEXT, logo TEXT)");
		// key is the primary key, so the table holds at most one row per cache key. expire_time is
		// stored exactly as the caller gives it.
		db.execSQL("CREATE TABLE cache (key TEXT PRIMARY KEY, value TEXT, expire_time INTEGER)");
		db.execSQL("CREATE TABLE comment (_id INTEGER PRIMARY KEY AUTOINCREMENT, game_id INTEGER,"
				+ " comment TEXT, rating INTEGER, comment_time INTEGER)");
		// There is no primary key or UNIQUE constraint, so the table itself does not stop two rows
		// for the same game_id.
		db.execSQL("CREATE TABLE favorites (game_id INTEGER, title TEXT, version_name TEXT, version_code INTEGER,"
				+ " url TEXT, app_url TEXT, app_icon_url TEXT, app_icon_dest_path TEXT, file_length INTEGER,"
				+ " game_type INTEGER, category TEXT, timestamp TEXT)");
		db.execSQL("CREATE TABLE ignore_upgrade (pkg_name TEXT)");
		db.execSQL("CREATE TABLE book_gifts (_id INTEGER PRIMARY KEY AUTOINCREMENT, gift_id INTEGER, game_id INTEGER,"
				+ " package_name TEXT, title TEXT, summary TEXT, icon_url TEXT, icon_dest_path TEXT,"
				+ " expired INTEGER, get_gift_time INTEGER)");
		db.execSQL("CREATE TABLE my_gifts (_id INTEGER PRIMARY KEY AUTOINCREMENT, gift_id INTEGER, game_id INTEGER,"
				+ " package_name TEXT, gift_code TEXT, pickup_type INTEGER, is_transfer INTEGER, is_multi INTEGER,"
				+ " title TEXT, summary TEXT, icon_url TEXT, icon_dest_path TEXT, expired INTEGER,"
				+ " valid_time_begin INTEGER, valid_time_end INTEGER)");
		db.execSQL("CREATE TABLE interested_game (_id INTEGER PRIMARY KEY AUTOINCREMENT, game_id INTEGER,"
				+ " package_name TEXT, title TEXT, summary TEXT, icon_url TEXT, icon_dest_path TEXT, uc_id INTEGER)");
		// A row is unique by game, target, alarm type, gift time and title together. Changing any
		// one of these makes a new row rather than a duplicate.
		db.execSQL("CREATE TABLE net_game_notification (_id INTEGER PRIMARY KEY AUTOINCREMENT, game_id INTEGER,"
				+ " target_id INTEGER, alarm_type INTEGER, title TEXT, content TEXT, get_gift_time INTEGER, url TEXT,"
				+ " status INTEGER, valid_start INTEGER, valid_end INTEGER, show_start TEXT, show_end TEXT,"
				+ " uc_id INTEGER, type_id TEXT, UNIQUE (game_id, target_id, alarm_type, get_gift_time, title))");
		db.execSQL("CREATE TABLE network_monitor_apps (pkg_name TEXT PRIMARY KEY, wifi INTEGER, gprs INTEGER,"
				+ " start_time INTEGER, end_time INTEGER)");
		db.execSQL("CREATE TABLE notifications_tb (code INTEGER PRIMARY KEY, type INTEGER, title TEXT, content TEXT,"
				+ " show_time INTEGER, url TEXT, status INTEGER, valid_start INTEGER, valid_end INTEGER,"
				+ " show_start TEXT, show_end TEXT)");
		// This column list is shared by packets and packets_cache, so the two tables always have
		// identical columns. Within each table a row is unique by id and pkg_name.
		String packetColumns = " (id INTEGER, game_id INTEGER, pkg_name TEXT, app_name TEXT, packet_name TEXT,"
				+ " packet_path TEXT, app_icon_url TEXT, packet_bytes INTEGER, UNIQUE (id, pkg_name))";
		db.execSQL("CREATE TABLE packets" + packetColumns);
		db.execSQL("CREATE TABLE packets_cache" + packetColumns);
		db.execSQL("CREATE TABLE download_records (_id INTEGER PRIMARY KEY AUTOINCREMENT, game_id INTEGER,"
				+ " pkg_name TEXT, app_name TEXT, version_name TEXT, version_code INTEGER, app_url TEXT,"
				+ " app_dest_path TEXT, app_icon_url TEXT, app_icon_dest_path TEXT, signature TEXT,"
				+ " downloaded_bytes INTEGER, file_length INTEGER, download_state INTEGER, error_state INTEGER,"
				+ " game_type INTEGER, category TEXT, type INTEGER, version_update_desc TEXT, ch_id TEXT,"
				+ " is_default_ch INTEGER, old_game_id INTEGER, timestamp INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
