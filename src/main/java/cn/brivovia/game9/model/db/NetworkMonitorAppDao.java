/*
 * Stores per-package traffic records in network_monitor_apps and reads them back as
 * NetworkMonitorApp objects. queryAll lists all rows with the newest end_time first. insert writes
 * or replaces one record, and deleteByPkg removes a package's rows. Failures are logged and turned
 * into an empty list or false.
 */
package cn.brivovia.game9.model.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.lib.util.IoUtils;
import cn.brivovia.game9.model.storage.DatabaseHelperProvider;
import cn.brivovia.game9.model.pojo.NetworkMonitorApp;
import cn.brivovia.game9.module.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用流量统计表（network_monitor_apps）操作类
 */
public class NetworkMonitorAppDao extends BaseDatabase {

    public NetworkMonitorAppDao() {
        super(DatabaseHelperProvider.getHelper(BrivoViaClientApplication.getInstance()));
    }

    public List queryAll() {
        Cursor cur = null;
        List list = new ArrayList();

        try {
            SQLiteDatabase db = openReadableDatabase();
            // Columns are named explicitly, so the getters by index 0 to 4 follow this SELECT
            // list, not the table's layout.
            String sql = "SELECT pkg_name, wifi, gprs, start_time, end_time FROM network_monitor_apps ORDER BY end_time DESC";
            cur = db.rawQuery(sql, null);
            if (cur.moveToFirst()) {
                while (!cur.isAfterLast()) {
                    String pkgName = cur.getString(0);
                    long wifi = cur.getLong(1);
                    long gprs = cur.getLong(2);
                    long start = cur.getLong(3);
                    long end = cur.getLong(4);
                    NetworkMonitorApp networkMonitorApp = new NetworkMonitorApp(pkgName, wifi, gprs, start, end);
                    list.add(networkMonitorApp);
                    cur.moveToNext();
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return list;
    }

    public boolean insert(NetworkMonitorApp networkMonitorApp) {
        boolean insert = true;
        try {
            SQLiteDatabase db = openWritableDatabase();
            StringBuilder sql = IoUtils.newStringBuilder();
            // The numeric fields are appended into the SQL text, while the package name is the
            // only bound ? argument; String.valueOf turns a null pkgName into the text "null".
            // INSERT OR REPLACE replaces a row that conflicts with a uniqueness constraint on the
            // table.
            sql.append("INSERT OR REPLACE INTO ").append("network_monitor_apps")
                    .append(" (pkg_name, wifi, gprs, start_time, end_time) VALUES ")
                    .append("(?, ")
                    .append(networkMonitorApp.wifi).append(", ")
                    .append(networkMonitorApp.gprs).append(", ")
                    .append(networkMonitorApp.startTime).append(", ")
                    .append(networkMonitorApp.endTime).append(")");
            db.execSQL(sql.toString(), new Object[]{String.valueOf(networkMonitorApp.pkgName)});
        } catch (Exception e) {
            insert = false;
            Logger.error(e);
        }
        return insert;
    }

    public boolean deleteByPkg(String pkgName) {
        boolean delete = true;
        try {
            SQLiteDatabase db = openWritableDatabase();
            // Returns false both when no row had this package name and when an exception was
            // logged.
            if (db.delete("network_monitor_apps", "pkg_name=?", new String[]{pkgName}) <= 0) {
                delete = false;
            }
        } catch (Exception e) {
            delete = false;
            Logger.error(e);
        }

        return delete;
    }

}
