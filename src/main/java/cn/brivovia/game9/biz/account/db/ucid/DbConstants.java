/*
 * Fixed settings for the UCID login table used by UcidDbDao: the external sub-directory, file
 * name, schema version, table name, and the create and drop statements.
 */
package cn.brivovia.game9.biz.account.db.ucid;

/**
 * 
 * 记录UCID登录成员
 */
 class DbConstants{
	public static String ucidKey = "DBStaticValuesUCID";
	public static String dbDir = "/ucgamesdk/db";
	public static String dbFileName = "ucgamesdk.db";
	/**
	 * Raising this makes files with a lower stored version drop and recreate the table.
	 */
	public static int dbVersion = 1;
	// tables
	public static String tableName = "ucgamesdktableuser";
	// table struct
	public static String createTableSql = "CREATE TABLE " + tableName + " (_id INTEGER PRIMARY KEY, "
			+ "username" + " TEXT," + "password" + " TEXT," + 
			 "accesstoken" + " TEXT," + "refreshtoken" + " TEXT," + "lastlogin" + " INTEGER," + "autologin" + " INTEGER,"
			+ "tokenexpiredtimeinsecs" + " INTEGER"  + ");";

	// column names
	public static final String[] columns = { "_id", "username", "password", "accesstoken", "refreshtoken", "lastlogin", "autologin",
					"tokenexpiredtimeinsecs" };
	public static String dropTableSql = "DROP TABLE IF EXISTS " + tableName;
}
