/*
 * Declares the tables of a private SQLite database and hands them to DatabaseHelper. The static
 * block fills the table list once, when the class loads and before any constructor runs, so every
 * instance passes the same list. The constructor passes the name, the list, version 2, the file
 * name, the directory, dbKey and a trailing false to the superclass, which decides what that flag
 * selects. None of the five tables carries upgrade statements.
 */
package cn.brivovia.game9.biz.account.database;

import java.io.File;
import java.util.ArrayList;

/**
 * 9Game私有数据库。<br/>
 * 存储9Game游戏私有数据
 * 
 */
public class GamePrivateDatabase extends DatabaseHelper {
	/**
	 * Public and mutable, and read when the constructor runs, so a value must be assigned before
	 * the first instance is created to be passed on.
	 */
	public static byte dbKey[] = new byte[] {};

	private static final String name = "GamePrivateDb";
	private static final int version = 2;
	private static final String dbName = "ucgame_private.db";
	/**
	 * Ends with File.separator, unlike the directory in GameSdkDatabase.
	 */
	private static final String dbPath = "/ucgamesdk/db/9game" + File.separator;
	private static final ArrayList<TableSchema> tables = new ArrayList<TableSchema>();
	static {

		// Every table here uses the two-argument TableSchema constructor, so its upgrade
		// statements and columns stay null.
		tables.add(new TableSchema("rex_node_task", ""//
				+ "CREATE TABLE rex_node_task"//
				+ " ("//
				+ "_id INTEGER PRIMARY KEY,"//
				+ " rex_proj_id INTEGER,"//
				+ " rex_node_nbr TEXT,"//
				+ " entry TEXT,"//
				+ " new_ver TEXT,"//
				+ " is_valid INTEGER,"//
				+ " down_path TEXT,"//
				+ " oper TEXT" //
				+ " );"//
		));

		tables.add(new TableSchema("rex_file", ""//
				+ "CREATE TABLE rex_file"//
				+ " ("//
				+ "_id INTEGER PRIMARY KEY,"//
				+ " rex_node_id INTEGER,"//
				+ " rex_file_name TEXT,"//
				+ " path TEXT,"//
				+ " last_modified INTEGER,"//
				+ " state INTEGER" //
				+ " );"//
		));
		tables.add(new TableSchema("rex_node", ""//
				+ "CREATE TABLE rex_node"//
				+ " ("//
				+ "_id INTEGER PRIMARY KEY,"//
				+ " is_valid INTEGER,"//
				+ " last_modified INTEGER,"//
				+ " rex_proj_id INTEGER,"//
				+ " rex_node_nbr TEXT," //
				+ " entry TEXT," //
				+ " version TEXT" //
				+ " );"//
		));

		tables.add(new TableSchema("rex_proj", ""//
				+ "CREATE TABLE rex_proj"//
				+ " ("//
				+ "_id INTEGER PRIMARY KEY,"//
				+ " rex_proj_nbr TEXT,"//
				+ " using_sd INTEGER,"//
				+ " is_valid INTEGER,"//
				+ " state INTEGER,"//
				+ " last_modified INTEGER"//
				+ ");"//
		));

		tables.add(new TableSchema("gameuser_history", ""//
				+ "CREATE TABLE gameuser_history"//
				+ " ("//
				+ "_id INTEGER PRIMARY KEY,"//
				+ " account TEXT,"//
				+ " password TEXT,"//
				+ " last_login_time INTEGER,"
				+ " binded_ucid TEXT"//
				+ " );"//
		));

	}

	public GamePrivateDatabase() {
		super(name, tables, version, dbName, dbPath, dbKey, false);
	}
}
