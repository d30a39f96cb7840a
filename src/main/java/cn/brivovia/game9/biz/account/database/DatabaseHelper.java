/*
 * Gives subclasses row-level helpers that send each operation to the internal or the SD-card
 * database according to mode. Every call opens the database by path through DatabaseOpener. The
 * first open of each path in the process creates missing tables, adds missing upgrade columns and
 * raises the stored version. The row helpers log failures and return false or 0 instead of
 * throwing.
 */
package cn.brivovia.game9.biz.account.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import cn.brivovia.game9.biz.account.login.log.AccountLogger;
import cn.brivovia.game9.biz.account.login.validation.TableUtils;
import cn.brivovia.game9.biz.account.request.AccountState;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Base of the account stores. Mode 0 is the database in the app's own storage, mode 1 its copy on
 * the SD card under dbPath (the same internal database when there is no writable card or the
 * store keeps no copy). Tables are created, and upgrade columns added, when a database is first
 * opened.
 */
public abstract class DatabaseHelper {
    /**
     * Static, so it is shared by all stores; a path is added only after prepare returns without
     * throwing.
     */
    private static final Set<String> preparedPaths = new HashSet<String>();

    private final String name;
    private final ArrayList<TableSchema> tables;
    private final int version;
    private final String dbName;
    private final String dbPath;
    private final boolean keepSdCopy;

    public DatabaseHelper(String name, ArrayList<TableSchema> tables, int version, String dbName, String dbPath, byte[] dbKey) {
        // Keeps an SD copy by default.
        this(name, tables, version, dbName, dbPath, dbKey, true);
    }

    /**
     * dbKey is the store's lock object, held by its DAOs around each query.
     */
    public DatabaseHelper(String name, ArrayList<TableSchema> tables, int version, String dbName, String dbPath, byte[] dbKey, boolean keepSdCopy) {
        this.name = name;
        this.tables = tables;
        this.version = version;
        this.dbName = dbName;
        this.dbPath = dbPath;
        this.keepSdCopy = keepSdCopy;
    }

    /**
     * Doubles single quotes for a value placed inside '...'.
     */
    public static String escapeSql(String value) {
        // For example, it's becomes it''s, and null becomes an empty string.
        return value == null ? "" : value.replace("'", "''");
    }

    public SQLiteDatabase getPrimaryDb() {
        return open(AccountState.appContext.getDatabasePath(dbName).getAbsolutePath());
    }

    public SQLiteDatabase getSecondaryDb() {
        String path = sdCardPath();
        // Falls back to the internal database, so a mode 1 call without a card reaches the
        // internal database.
        return path == null ? getPrimaryDb() : open(path);
    }

    public boolean isSecondaryAvailable() {
        return sdCardPath() != null;
    }

    public boolean insertRow(ContentValues values, String table, int mode) {
        try {
            // insert returns -1 on failure, which becomes false.
            return db(mode).insert(table, null, values) != -1;
        } catch (Exception e) {
            AccountLogger.error(name, "insertRow", table + " " + e.getMessage());
            return false;
        }
    }

    public int updateRows(ContentValues values, String where, String table) {
        // Uses mode 1, the SD copy when one is available.
        return updateRows(values, where, table, 1);
    }

    public int updateRows(ContentValues values, String where, String table, int mode) {
        try {
            // The where clause is used as given, with no bind arguments, so quoted values in it
            // need escapeSql.
            return db(mode).update(table, values, where, null);
        } catch (Exception e) {
            AccountLogger.error(name, "updateRows", table + " " + e.getMessage());
            return 0;
        }
    }

    public int deleteRows(String where, String table, int mode) {
        try {
            return db(mode).delete(table, where, null);
        } catch (Exception e) {
            AccountLogger.error(name, "deleteRows", table + " " + e.getMessage());
            return 0;
        }
    }

    public void clearTable(String table, int mode) {
        // A null where clause makes delete remove every row.
        deleteRows(null, table, mode);
    }

    public int countRows(String table, int mode) {
        Cursor cursor = null;
        try {
            cursor = db(mode).rawQuery("select count(*) from " + table, null);
            // An empty result leaves moveToFirst false, which gives 0.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } catch (Exception e) {
            AccountLogger.error(name, "countRows", table + " " + e.getMessage());
            return 0;
        } finally {
            // Closed in finally, so the cursor is released on both the success path and the error
            // path.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private SQLiteDatabase db(int mode) {
        // Any mode other than 0 selects the secondary database.
        return mode == 0 ? getPrimaryDb() : getSecondaryDb();
    }

    /**
     * Null when this store keeps no SD copy or the card cannot be written.
     */
    private String sdCardPath() {
        // The card must be in the mounted state, which allows both reading and writing.
        if (!keepSdCopy || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        File dir = new File(Environment.getExternalStorageDirectory(), dbPath);
        // Creates the directory when it is missing; a failed mkdirs or a directory that cannot be
        // written gives null, which sends callers to the internal database.
        if (!(dir.isDirectory() || dir.mkdirs()) || !dir.canWrite()) {
            return null;
        }
        return new File(dir, dbName).getAbsolutePath();
    }

    private SQLiteDatabase open(String path) {
        SQLiteDatabase db = DatabaseOpener.openReadWrite(path);
        // Checking and marking the path under one lock keeps two threads from preparing the same
        // path at once.
        synchronized (preparedPaths) {
            // A null database, from a failed open, is returned unprepared and its path stays
            // unmarked, so a later open tries again.
            if (db != null && !preparedPaths.contains(path)) {
                prepare(db);
                preparedPaths.add(path);
            }
        }
        return db;
    }

    private void prepare(SQLiteDatabase db) {
        for (TableSchema table : tables) {
            // Looks the table up in sqlite_master, with its name bound as an argument.
            Cursor cursor = db.rawQuery("select name from sqlite_master where type='table' and name=?", new String[]{table.getName()});
            boolean exists;
            try {
                exists = cursor.moveToFirst();
            } finally {
                cursor.close();
            }
            if (!exists) {
                // A new table is created from its full SQL, and its upgrade columns are skipped.
                db.execSQL(table.getSql());
                continue;
            }
            String[] columns = table.getUpgradeColumns();
            String[] statements = table.getUpgradeStatements();
            // Upgrade columns and statements are paired by index, so statement i must add column
            // i; each missing column runs only its own statement.
            for (int i = 0; columns != null && i < columns.length; i++) {
                if (!TableUtils.hasColumn(table.getName(), columns[i], db)) {
                    db.execSQL(statements[i]);
                }
            }
        }
        // The version only moves up; a database already at a higher version keeps it.
        if (db.getVersion() < version) {
            db.setVersion(version);
        }
    }
}
