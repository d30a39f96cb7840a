/*
 * Base for DAOs over one SQLite table whose file lives either in app-private storage or on
 * external storage. The constructor records the table and file settings and then runs initDb,
 * which chooses the path. An internal path is handled by a shared DbOpenHelper. An external file
 * is opened directly, and its table is created or rebuilt here based on the stored version.
 * getWritableDb then returns whichever database that choice implies.
 */
package cn.brivovia.game9.biz.account.db.ucid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import cn.brivovia.game9.biz.account.login.log.AccountLogger;
import cn.brivovia.game9.biz.account.database.DatabaseOpener;
import cn.brivovia.game9.biz.account.request.AccountState;

import java.io.File;
import java.util.HashMap;

public class DbBaseDao {
	int version;
	String createSql;
	protected String tableName;
	protected Context context;
	private DbOpenHelper helper;
	private SQLiteDatabase database;
	private boolean useExternal;
	private boolean sdCardEnabled;
	protected String tag;
	private String sdSubDir;
	private String dbName;
	private String dbPath;
	/**
	 * Helpers shared by all DAOs and keyed by database name; the first DAO to ask for a name is
	 * the one whose createSql and version that helper uses.
	 */
	private static final HashMap sHelperCache = new HashMap(2);
	public DbBaseDao(String tag, String subdir, String name, int version, String tn, String sql,
			boolean enableSdCard, String dropSql) {
		this.tag = tag;
		this.sdSubDir = subdir;
		this.dbName = name;
		this.version = version;
		tableName = tn;
		createSql = sql;
		// AccountState.appContext must be set before any DAO is built.
		context = AccountState.appContext;
		this.sdCardEnabled = enableSdCard;
		initDb();
	}

	private void createTables() {
		database.execSQL(createSql);
		// Stamps the file with this DAO's version, so the next initDb sees it as current.
		database.setVersion(version);
	}

	private void recreateTable() {
		// delete old table
		database.execSQL("DROP TABLE IF EXISTS " + tableName);
		// create new table
		createTables();
	}
	/**
	 * Returns the cached helper for the name, creating and caching it on first use.
	 */
	public DbOpenHelper getOpenHelper(final Context context, final String name) {
        final DbOpenHelper helper;
        if (sHelperCache.containsKey(name)) {
        	helper = (DbOpenHelper) sHelperCache.get(name);
        } else {
        	helper = new DbOpenHelper(this,context, name);
            sHelperCache.put(name, helper);
        }
        return helper;
    }
	private void initDb() {
		dbPath = dbName;

		// if sd card enable, replace db path
		File dir = Environment.getExternalStorageDirectory();
		boolean makeDir = false;
		if(dir!=null){
			if( dir.canWrite() && sdCardEnabled ){
			// sdSubDir is appended to the storage root as it stands, so it has to begin with a
			// separator, as DbConstants.dbDir does.
			File ucDir = new File(dir.getAbsolutePath()+sdSubDir);
			if(!ucDir.exists()){
				makeDir = ucDir.mkdirs();
				
			}else{
				makeDir = true;
				
			}
			if(makeDir){
				// With the DbConstants values this is the storage root followed by
				// /ucgamesdk/db/ucgamesdk.db.
				dbPath = dir.getAbsolutePath()+sdSubDir+ "/" + dbName;
			}else{
				dbPath = dbName;
			}
		}else {
			dbPath = dbName;
		}
		}else {
			dbPath = dbName;
		}
		AccountLogger.info("DBBaseDao", "checkSDCfg", "DB Path:"+dbPath);
		// An unchanged path means external storage was not used, so the helper-managed private
		// database is used.
		if( dbPath.equalsIgnoreCase(dbName.toLowerCase()) ){
			helper = getOpenHelper(context, dbPath);
			useExternal = false;
		}else{
			useExternal = true;
			database = DatabaseOpener.openReadWrite(dbPath);
			// A helper for the bare name is still created and cached on the external path.
			helper = getOpenHelper(context, dbName);
			if (database != null) {
				try {
					// Version 0 means a new file, so the table is created; an older version drops
					// and recreates the table, discarding its rows. Failures are only logged.
					if (database.getVersion() == 0) {
						createTables();
					} else if (database.getVersion() < version) {
						recreateTable();
					}
				} catch (Exception e) {
					AccountLogger.error("DBBaseDao", "checkSDCfg", "数据库创建或更新失败@"+dbPath+" "+e.getMessage());
				}
			}
		}
	}
	

	/**
	 * Returns the writable database, opened from external storage when enabled.
	 */
	protected SQLiteDatabase getWritableDb() {
		// External mode opens the file through DatabaseOpener on every call instead of using the
		// database field.
		if( useExternal && sdCardEnabled ){
			return DatabaseOpener.openReadWrite(dbPath);
		}
		return helper.getWritableDatabase();
	}
}
