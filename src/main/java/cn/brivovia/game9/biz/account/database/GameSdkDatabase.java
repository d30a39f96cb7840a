/*
 * Declares five tables for the SDK database, covering account histories, per-game login history,
 * message tips and carrier auth info, and passes them with version 4 to DatabaseHelper. Only
 * ucid_history gets upgrade statements and columns, taken from UcidHistoryUpgrade; the other
 * tables use the two-argument TableSchema. The constructor calls the six-argument superclass
 * constructor, without the extra flag that GamePrivateDatabase passes.
 */
package cn.brivovia.game9.biz.account.database;

import java.util.ArrayList;

/**
 * Game Sdk数据库。<br/>
 * 存储各游戏与SDK的相关信息
 * 
 */
public class GameSdkDatabase extends DatabaseHelper {
	/**
	 * Read when the constructor runs, so it must be set before the first instance is created.
	 */
	public static byte dbKey[] = new byte[] {};

	private static final String name = "GameSdkDb";
	private static final int version = 4;
	private static final String dbName = "ucgame_sdk.db";
	private static final String dbPath = "/ucgamesdk/db";
	/**
	 * The ucid_history CREATE statement already holds status and p2, so a new table matches what
	 * the upgrade statements add to an older one.
	 */
	private static final ArrayList<TableSchema> tables = new ArrayList<TableSchema>();
	static {

		// uc帐号
		tables.add(new TableSchema("ucid_history", ""//
				+ "CREATE TABLE ucid_history"//
				+ " ("//
				+ "_id INTEGER PRIMARY KEY,"//
				+ " account TEXT,"//
				+ " password TEXT,"//
				+ " last_login_time INTEGER," //
				+ " is_random_password INTEGER," //
                + " status TEXT default 'A' ," //
                + " p2 TEXT" //
				+ " );"//
		, UcidHistoryUpgrade.upgradeStatements, UcidHistoryUpgrade.upgradeColumns));

		// 移动用户帐号信息
		tables.add(new TableSchema("cmccauthinfo", ""//
				+ "CREATE TABLE cmccauthinfo"//
				+ " ("//
				+ "_id INTEGER PRIMARY KEY," //
				+ " lastupdate INTEGER," //
				+ "mobilenum TEXT," //
				+ "kvalue TEXT," //
				+ "uvalue TEXT," //
				+ "imsi TEXT," //
				+ "referurl TEXT," //
				+ "downurl TEXT," //
				+ "delaydown INTEGER," //
				+ "delaylogin INTEGER," //
				+ "lvalue TEXT" //
				+ ");"//
		));
		// uc帐号与游戏之间的登录历史
		tables.add(new TableSchema("ucid_game", ""//
				+ "CREATE TABLE ucid_game"//
				+ " ("//
				+ "_id INTEGER PRIMARY KEY,"//
				+ " account TEXT,"//
				+ " game_id INTEGER,"//
				+ " game_name TEXT," //
				+ " last_login_time INTEGER" //
				+ " );"//
		));

		// AUTOINCREMENT keeps SQLite from reusing the _id of deleted rows, unlike the plain
		// INTEGER PRIMARY KEY of the other tables.
		tables.add(new TableSchema("msg_tips_info", ""//
				+ "CREATE TABLE msg_tips_info"//
				+ " ("//
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"//
				+ " msg_id INTEGER,"//
				+ " ucid INTEGER," //
				+ " content TEXT," //
				+ " content_url TEXT," //
				+ " priority INTEGER,"//
				+ " msg_rate INTEGER,"//
				+ " display_time INTEGER," //
				+ " start_time INTEGER," //
				+ " end_time INTEGER," //
				+ " game_id INTEGER," //
				+ " msg_Type INTEGER" //
				+ " );"//
		));

		// Rows inserted without a status get 'A', the same default as ucid_history.
		tables.add(new TableSchema("account_history", ""//
				+ "CREATE TABLE account_history"//
				+ " ("//
				+ "_id INTEGER PRIMARY KEY,"//
				+ " account TEXT,"//
				+ " category INTEGER,"//
				+ " ticket TEXT," //
				+ " last_login_time INTEGER ," //
				+ " status TEXT default 'A'"//
				+ " );"//
		));

	}

	public GameSdkDatabase() {
		super(name, tables, version, dbName, dbPath, dbKey);
	}
}
