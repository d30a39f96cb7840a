/*
 * Stores and reads package records in a local SQLite database through the helper passed to
 * BaseDatabase. It uses two tables with the same eight columns: packets, which is looked up and
 * deleted by package name, and packets_cache, which is written and listed as a whole. Each method
 * opens its own database handle, binds every value as text, logs any exception through Logger and
 * reports failure through its return value (false, null, -1 or an empty list) instead of throwing.
 * Column positions in each SELECT match the argument order of the Packet constructor, so the query
 * text and the constructor call must change together.
 */
package cn.brivovia.game9.model.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.lib.util.IoUtils;
import cn.brivovia.game9.model.pojo.Packet;
import cn.brivovia.game9.model.storage.DatabaseHelperProvider;
import cn.brivovia.game9.module.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class PacketDatabase extends BaseDatabase {
    private PacketDatabase() {
        super(DatabaseHelperProvider.getHelper(BrivoViaClientApplication.getInstance()));
    }

    /**
     * Writes one Packet into packets and returns true, or false after logging when opening or
     * executing fails. INSERT OR REPLACE overwrites a row that clashes on the table's unique key
     * instead of rejecting it.
     */
    public boolean savePacket(Packet paramPacket) {
        boolean b;
        try {
            SQLiteDatabase localSQLiteDatabase = openWritableDatabase();
            StringBuilder localStringBuilder = IoUtils.newStringBuilder();
            localStringBuilder.append(
                    "INSERT OR REPLACE INTO packets (id, game_id, pkg_name, app_name, packet_name, packet_path, app_icon_url, packet_bytes) VALUES ")
                    .append("(?, ?, ?, ?, ?, ?, ?, ?)");
            // Every field goes through String.valueOf, so a null field is stored as the text
            // "null" rather than SQL NULL, and numbers are stored as decimal text. The bind order
            // must follow the column list above: datapkgRootEntries goes to packet_name,
            // datapkgInstallPath to packet_path, logoImagePath to app_icon_url and datapkgFileSize
            // to packet_bytes.
            localSQLiteDatabase.execSQL(localStringBuilder.toString(), new Object[]{
                    String.valueOf(paramPacket.apkpkgId), String.valueOf(paramPacket.gameId),
                    String.valueOf(paramPacket.apkpkgName), String.valueOf(paramPacket.gameName),
                    String.valueOf(paramPacket.datapkgRootEntries),
                    String.valueOf(paramPacket.datapkgInstallPath),
                    String.valueOf(paramPacket.logoImagePath),
                    String.valueOf(paramPacket.datapkgFileSize)});
            b = true;
        } catch (Exception localException) {
            Logger.error(localException);
            b = false;
        }
        return b;
    }

    /**
     * Returns the first packets row whose pkg_name equals the argument, or null when none matches
     * or the query fails. A null argument is bound as the text "null", which matches rows that
     * savePacket wrote from a Packet with a null package name.
     */
    public Packet findPacket(String pkgName) {
        Packet localPacket = null;
        Cursor localCursor = null;
        try {
            String str = "SELECT id, game_id, pkg_name, app_name, packet_name, packet_path, app_icon_url, packet_bytes FROM packets WHERE pkg_name=?";
            SQLiteDatabase localSQLiteDatabase = openReadableDatabase();
            localCursor = localSQLiteDatabase.rawQuery(str, new String[]{String.valueOf(pkgName)});
            // Only the first matching row is read, and any further rows with the same pkg_name are
            // ignored.
            if ((localCursor.moveToFirst()) && (!localCursor.isAfterLast())) {
                int i = localCursor.getInt(0);
                int j = localCursor.getInt(1);
                String apkpkgName = localCursor.getString(2);
                String gameName = localCursor.getString(3);
                String packetName = localCursor.getString(4);
                String packetPath = localCursor.getString(5);
                String logoImagePath = localCursor.getString(6);
                long size = localCursor.getLong(7);
                localPacket = new Packet(i, j, apkpkgName, gameName,
                        packetName, packetPath, logoImagePath, size);
            }
        } catch (Exception localException) {
            Logger.error(localException);
        } finally {
            // The cursor is closed on every path, including after an exception, and may still be
            // null if opening the database failed.
            if (localCursor != null) {
                localCursor.close();
            }
        }
        return localPacket;
    }

    /**
     * Deletes rows that match both the numeric id and the package name, and returns how many were
     * removed: 0 when nothing matched, -1 when an exception was logged.
     */
    public int deletePacket(int id, String pkgName) {
        int result = -1;
        try {
            SQLiteDatabase localSQLiteDatabase = openWritableDatabase();
            StringBuilder localStringBuilder = new StringBuilder(64);
            // The id is written into the clause as an integer literal while the name is bound, so
            // id 5 gives the clause "id=5 AND pkg_name=?".
            localStringBuilder.append("id=").append(id).append(" AND pkg_name=?");
            result = localSQLiteDatabase.delete("packets", localStringBuilder.toString(),
                    new String[]{String.valueOf(pkgName)});
        } catch (Exception localException) {
            Logger.error(localException);
        }
        return result;
    }

    /**
     * Does the same write as savePacket, with the same column mapping and text conversion, but
     * into packets_cache, which listCachedPackets reads back.
     */
    public boolean saveCachedPacket(Packet paramPacket) {
        boolean b;
        try {
            SQLiteDatabase localSQLiteDatabase = openWritableDatabase();
            StringBuilder localStringBuilder = IoUtils.newStringBuilder();
            localStringBuilder.append(
                    "INSERT OR REPLACE INTO packets_cache (id, game_id, pkg_name, app_name, packet_name, packet_path, app_icon_url, packet_bytes) VALUES ")
                    .append("(?, ?, ?, ?, ?, ?, ?, ?)");
            localSQLiteDatabase.execSQL(localStringBuilder.toString(), new Object[]{
                    String.valueOf(paramPacket.apkpkgId), String.valueOf(paramPacket.gameId),
                    String.valueOf(paramPacket.apkpkgName), String.valueOf(paramPacket.gameName),
                    String.valueOf(paramPacket.datapkgRootEntries),
                    String.valueOf(paramPacket.datapkgInstallPath),
                    String.valueOf(paramPacket.logoImagePath),
                    String.valueOf(paramPacket.datapkgFileSize)});
            b = true;
        } catch (Exception localException) {
            Logger.error(localException);
            b = false;
        }
        return b;
    }

    /**
     * Returns every packets_cache row as a Packet, in cursor order, and an empty list for an empty
     * table. If reading fails partway, the error is logged and the rows already built are still
     * returned.
     */
    public List listCachedPackets() {
        ArrayList localArrayList = new ArrayList();
        Cursor localCursor = null;
        try {
            String str = "SELECT id, game_id, pkg_name, app_name, packet_name, packet_path, app_icon_url, packet_bytes FROM packets_cache";
            SQLiteDatabase localSQLiteDatabase = openReadableDatabase();
            localCursor = localSQLiteDatabase.rawQuery(str, null);
            if (localCursor.moveToFirst())
                while (!localCursor.isAfterLast()) {
                    int id = localCursor.getInt(0);
                    int game_id = localCursor.getInt(1);
                    String pkg_name = localCursor.getString(2);
                    String app_name = localCursor.getString(3);
                    String packet_name = localCursor.getString(4);
                    String packet_path = localCursor.getString(5);
                    String app_icon_url = localCursor.getString(6);
                    long packet_bytes = localCursor.getLong(7);
                    Packet localPacket = new Packet(id, game_id, pkg_name,
                            app_name, packet_name, packet_path, app_icon_url,
                            packet_bytes);
                    localArrayList.add(localPacket);
                    // Advancing here is what ends the loop once the cursor moves past the last
                    // row.
                    localCursor.moveToNext();
                }
        } catch (Exception localException) {
            Logger.error(localException);
        } finally {
            if (localCursor != null) {
                localCursor.close();
            }
        }
        return localArrayList;
    }
}
