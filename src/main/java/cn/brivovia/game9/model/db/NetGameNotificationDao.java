/*
 * Reads and writes rows of the net_game_notification table as NetGameNotificationInfo objects,
 * using a database helper that DatabaseHelperProvider obtains from the application instance and
 * passes to BaseDatabase. The public finders build a WHERE clause with ? placeholders. They hand
 * it to queryList when they want every matching row, or to querySingle when they want only the
 * first one. Both of those map columns by position. Writes go through a ContentValues insert, a
 * transactional batch of one compiled INSERT OR REPLACE statement, or parameterized deletes and
 * updates. Apart from insertBatch, every method catches exceptions, logs them through Logger and
 * returns an empty or partial list, null, -1 or 0 instead of throwing.
 */
package cn.brivovia.game9.model.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.model.storage.DatabaseHelperProvider;
import cn.brivovia.game9.model.pojo.NetGameNotificationInfo;
import cn.brivovia.game9.module.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：net_game_notification 表操作类
 */
public class NetGameNotificationDao extends BaseDatabase {

    /**
     * The constructor is private, so other classes cannot create instances with new.
     */
    private NetGameNotificationDao() {
        super(DatabaseHelperProvider.getHelper(BrivoViaClientApplication.getInstance()));
    }

    /**
     * Passes selection, args and sortOrder straight to SQLiteDatabase.query with a null column
     * list, so every column comes back in the table's own order. A null selection returns all
     * rows, and a null sortOrder leaves the order to SQLite. The result is never null: it is empty
     * on no match, and if an exception occurs midway the rows already read are kept.
     */
    public List queryList(String selection, String[] selectionArgs, String sortOrder) {
        List netGameNotificationInfos = new ArrayList();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = openReadableDatabase();
            cursor = db.query("net_game_notification", null, selection,
                    selectionArgs, null, null, sortOrder);
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    NetGameNotificationInfo info = new NetGameNotificationInfo();
                    // Index 0 is read as dbId and 1 to 14 as the remaining fields, so these
                    // indexes assume the table's columns are in exactly this order; adding or
                    // moving a column shifts every later index here and in querySingle.
                    info.dbId = cursor.getInt(0);
                    info.gameId = cursor.getInt(1);
                    info.targetId = cursor.getLong(2);
                    info.alarmType = cursor.getInt(3);
                    info.title = cursor.getString(4);
                    info.content = cursor.getString(5);
                    info.getGiftTime = cursor.getLong(6);
                    info.url = cursor.getString(7);
                    info.status = cursor.getInt(8);
                    info.validStart = cursor.getLong(9);
                    info.validEnd = cursor.getLong(10);
                    info.showStart = cursor.getString(11);
                    info.showEnd = cursor.getString(12);
                    info.ucId = cursor.getInt(13);
                    info.typeId = cursor.getString(14);
                    netGameNotificationInfos.add(info);
                    // Advancing before the next isAfterLast check is what ends the loop after the
                    // last row.
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        } finally {
            // Only the cursor is closed, on success and failure alike; the database object is not
            // closed here.
            if (cursor != null) {
                cursor.close();
            }
        }

        return netGameNotificationInfos;
    }

    /**
     * Returns every row for one uc_id and alarm type, unsorted, via queryList; both ints are bound
     * as text, e.g. ucId 5 and type 0 give the args {"5","0"}.
     */
    public List listByUcAndType(int ucId, int type) {
        String selection = " uc_id=? and alarm_type=? ";
        return queryList(selection, new String[]{String.valueOf(ucId), String.valueOf(type)}, null);
    }

    /**
     * Same as listByUcAndType, but filters on game_id instead of uc_id.
     */
    public List listByGameAndType(int gameId, int type) {
        String selection = " game_id=? and alarm_type=? ";
        return queryList(selection, new String[]{String.valueOf(gameId), String.valueOf(type)}, null);
    }

    /**
     * Looks up the row whose _id equals the value that queryList and querySingle read into dbId;
     * null when absent or on a logged error.
     */
    public NetGameNotificationInfo getById(int id) {
        String selection = "_id=?";
        return querySingle(selection, new String[]{String.valueOf(id)});
    }

    /**
     * If several rows share this target and alarm type, only the first one the query yields is
     * returned.
     */
    public NetGameNotificationInfo getByTargetAndType(long targetId, int alarmType) {
        String selection = "target_id=? and alarm_type=?";
        return querySingle(selection, new String[]{String.valueOf(targetId), String.valueOf(alarmType)});
    }

    /**
     * Matches all five columns at once; title is passed as given while the numbers go through
     * String.valueOf, e.g. getGiftTime 1500 is bound as "1500".
     */
    public NetGameNotificationInfo getByUniqueKey(int gameId, long targetId, int alarmType, long getGiftTime, String title) {
        String selection = "game_id=? and target_id=? and alarm_type=? and get_gift_time=? and title=? ";
        return querySingle(selection, new String[]{String.valueOf(gameId), String.valueOf(targetId), String.valueOf(alarmType), String.valueOf(getGiftTime), title});
    }

    /**
     * Runs the query without ordering and maps only the first row, using the same column indexes
     * as queryList; null means no match or an error.
     */
    private NetGameNotificationInfo querySingle(String selection, String[] selectionArgs) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        NetGameNotificationInfo info = null;
        try {
            db = openReadableDatabase();
            cursor = db.query("net_game_notification", null, selection,
                    selectionArgs, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                if (!cursor.isAfterLast()) {
                    info = new NetGameNotificationInfo();
                    info.dbId = cursor.getInt(0);
                    info.gameId = cursor.getInt(1);
                    info.targetId = cursor.getLong(2);
                    info.alarmType = cursor.getInt(3);
                    info.title = cursor.getString(4);
                    info.content = cursor.getString(5);
                    info.getGiftTime = cursor.getLong(6);
                    info.url = cursor.getString(7);
                    info.status = cursor.getInt(8);
                    info.validStart = cursor.getLong(9);
                    info.validEnd = cursor.getLong(10);
                    info.showStart = cursor.getString(11);
                    info.showEnd = cursor.getString(12);
                    info.ucId = cursor.getInt(13);
                    info.typeId = cursor.getString(14);
                }
            }
        } catch (Exception e) {
            // Reset so that a partially filled object is not returned when a column read fails.
            info = null;
            Logger.error(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return info;
    }

    /**
     * Puts every field except dbId; a null string field is stored as NULL. Returns the row id from
     * SQLiteDatabase.insert, which is -1 when that insert fails, and also -1 when an exception is
     * caught here.
     */
    public long insert(NetGameNotificationInfo info) {
        long id = -1;
        SQLiteDatabase db = null;
        try {
            db = openWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("target_id", info.targetId);
            values.put("game_id", info.gameId);
            values.put("alarm_type", info.alarmType);
            values.put("title", info.title);
            values.put("content", info.content);
            values.put("get_gift_time", info.getGiftTime);
            values.put("url", info.url);
            values.put("status", info.status);
            values.put("valid_start", info.validStart);
            values.put("valid_end", info.validEnd);
            values.put("show_start", info.showStart);
            values.put("show_end", info.showEnd);
            values.put("uc_id", info.ucId);
            values.put("type_id", info.typeId);
            id = db.insert("net_game_notification", null, values);
        } catch (Exception e) {
            Logger.error(e);
        }
        return id;
    }

    /**
     * Returns the number of rows deleted, or 0 when nothing matched or an exception was logged.
     */
    public int deleteByTargetAndType(long targetId, int type) {
        SQLiteDatabase db = null;
        int deleteCount = 0;
        try {
            db = openWritableDatabase();
            deleteCount = db.delete("net_game_notification", "target_id=? and alarm_type=?", new String[]{String.valueOf(targetId), String.valueOf(type)});
        } catch (Exception e) {
            Logger.error(e);
        }
        return deleteCount;
    }

    /**
     * Same contract as deleteByTargetAndType, keyed on game_id and alarm_type.
     */
    public int deleteByGameAndType(int gameId, int type) {
        SQLiteDatabase db = null;
        int deleteCount = 0;
        try {
            db = openWritableDatabase();
            deleteCount = db.delete("net_game_notification", "game_id=? and alarm_type=?", new String[]{String.valueOf(gameId), String.valueOf(type)});
        } catch (Exception e) {
            Logger.error(e);
        }
        return deleteCount;
    }

    /**
     * Deletes at most the rows whose _id equals id; the result is the deleted count or 0.
     */
    public int deleteById(int id) {
        SQLiteDatabase db = null;
        int deleteCount = 0;
        try {
            db = openWritableDatabase();
            deleteCount = db.delete("net_game_notification", "_id=?", new String[]{String.valueOf(id)});
        } catch (Exception e) {
            Logger.error(e);
        }
        return deleteCount;
    }

    /**
     * 删除 uc_id 不为 0 且 alarm_type 为 0 的记录
     */
    public int deleteAll() {
        SQLiteDatabase db = null;
        int deleteCount = 0;
        try {
            db = openWritableDatabase();
            // Rows with uc_id 0 are kept whatever their alarm_type, so the table is not emptied;
            // both zeros are bound as the text "0".
            deleteCount = db.delete("net_game_notification", "uc_id!=? and alarm_type=?", new String[]{String.valueOf(0), String.valueOf(0)});
        } catch (Exception e) {
            Logger.error(e);
        }
        return deleteCount;
    }

    /**
     * Applies the caller's ContentValues, whose keys must be net_game_notification column names,
     * to every row with this target and alarm type; returns the changed count, or 0 on error.
     */
    public int updateByTargetAndType(ContentValues contentValues, long targetId, int type) {
        SQLiteDatabase db = null;
        int updateCount = 0;
        try {
            db = openReadableDatabase();
            updateCount = db.update("net_game_notification", contentValues, "target_id=? and alarm_type=?", new String[]{String.valueOf(targetId), String.valueOf(type)});
        } catch (Exception e) {
            Logger.error(e);
        }
        return updateCount;
    }

    /**
     * Inserts all items in one transaction with a single compiled statement reused for each row,
     * and returns the elapsed time in milliseconds rather than a row count. Elements of the raw
     * list must be NetGameNotificationInfo; any other type throws ClassCastException to the
     * caller, since nothing in this method catches exceptions.
     */
    public long insertBatch(final List netGameNotificationInfos) {
        final long begin = System.currentTimeMillis();
        final SQLiteDatabase db = openWritableDatabase();
        // With INSERT OR REPLACE, a row that violates a uniqueness constraint on the table
        // replaces the existing row instead of failing.
        SQLiteStatement insert = db
                .compileStatement("insert or replace into net_game_notification(target_id, game_id, alarm_type, title, content, get_gift_time, url, status, valid_start, valid_end, show_start, show_end, uc_id, type_id) values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
        db.beginTransaction();

        for (final Object object : netGameNotificationInfos) {
            NetGameNotificationInfo netGameNotificationInfo = (NetGameNotificationInfo) object;
            insert.bindLong(1, netGameNotificationInfo.targetId);
            insert.bindLong(2, netGameNotificationInfo.gameId);
            insert.bindLong(3, netGameNotificationInfo.alarmType);
            // bindString rejects null, so a null text field is stored as an empty string here;
            // insert stores NULL instead, which matters for lookups such as getByUniqueKey on
            // title.
            insert.bindString(4, netGameNotificationInfo.title == null ? "" : netGameNotificationInfo.title);
            insert.bindString(5, netGameNotificationInfo.content == null ? "" : netGameNotificationInfo.content);
            insert.bindLong(6, netGameNotificationInfo.getGiftTime);
            insert.bindString(7, netGameNotificationInfo.url == null ? "" : netGameNotificationInfo.url);
            insert.bindLong(8, netGameNotificationInfo.status);
            insert.bindLong(9, netGameNotificationInfo.validStart);
            insert.bindLong(10, netGameNotificationInfo.validEnd);
            insert.bindString(11, netGameNotificationInfo.showStart == null ? "" : netGameNotificationInfo.showStart);
            insert.bindString(12, netGameNotificationInfo.showEnd == null ? "" : netGameNotificationInfo.showEnd);
            insert.bindLong(13, netGameNotificationInfo.ucId);
            insert.bindString(14, netGameNotificationInfo.typeId == null ? "" : netGameNotificationInfo.typeId);
            // Bindings persist between executions, but all 14 are rebound for each item, so no
            // value carries over from the previous row.
            insert.executeInsert();
        }

        // Marking success before endTransaction commits the batch; without it endTransaction would
        // roll back every row.
        db.setTransactionSuccessful();
        db.endTransaction();
        final long end = System.currentTimeMillis();
        Logger.debug("NetGame#inertDateBatch:" + (end - begin));
        return end - begin;
    }

    /**
     * Deletes the rows whose target_id appears in a comma-separated id list, for one alarm type.
     * For ids "12, ,34" and alarmType 3, the blank part is skipped, and the SQL becomes target_id
     * in (?, ?) and alarm_type=3 with the args 12 and 34.
     */
    public int deleteByTargetIds(String ids, int alarmType) {
        SQLiteDatabase db = null;
        try {
            db = openWritableDatabase();
            StringBuilder placeholders = new StringBuilder();
            List<Object> bindArgs = new ArrayList<Object>();
            if (ids != null) {
                for (String part : ids.split(",")) {
                    String value = part.trim();
                    if (value.length() == 0) {
                        continue;
                    }
                    if (placeholders.length() > 0) {
                        placeholders.append(", ");
                    }
                    placeholders.append("?");
                    // Long.valueOf throws NumberFormatException on a non-numeric part such as
                    // "ab"; the catch below logs it, and no delete runs.
                    bindArgs.add(Long.valueOf(value));
                }
            }
            // Only the ids are bound; alarmType is an int, so appending it into the SQL text
            // cannot change the statement's structure.
            String sql = "delete from net_game_notification where target_id in (" + placeholders + ") and alarm_type=" + alarmType;
            db.execSQL(sql, bindArgs.toArray());
        } catch (Exception e) {
            Logger.error(e);
            e.printStackTrace();
        }
        return 0;
    }
}
