/*
 * Stores game notifications in notifications_tb and maps its rows to GameNotifyInfo objects.
 * Inserts skip rows that conflict with an existing key, and updates target rows by code. Every
 * read selects the same eleven columns in a fixed order that matches the argument order of the
 * GameNotifyInfo constructor. Write errors are logged, and the update methods also return false.
 * Reads return an empty list or null when nothing matches or an error is logged.
 */
package cn.brivovia.game9.model.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.lib.util.IoUtils;
import cn.brivovia.game9.model.storage.DatabaseHelperProvider;
import cn.brivovia.game9.model.pojo.GameNotifyInfo;
import cn.brivovia.game9.module.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述： 通知表（notifications_tb）操作类
 */
public class NotificationDao extends BaseDatabase {

    /**
     * The constructor is private, so other classes cannot create instances with new.
     */
    private NotificationDao() {

        super(DatabaseHelperProvider.getHelper(BrivoViaClientApplication.getInstance()));
    }

    /**
     * GameNotifyInfo fields map by position onto the columns: gameType to code, id to type, title
     * to title, packageName to content, createTime2 to show_time, versionName to url, versionCode
     * to status, createTime to valid_start, updateTime to valid_end, iconUrl to show_start and
     * iconPath to show_end. INSERT OR IGNORE leaves an existing conflicting row unchanged.
     * String.valueOf stores a null field as the text "null".
     */
    public void insertIgnore(GameNotifyInfo info) {
        SQLiteDatabase db = openWritableDatabase();
        try {
            StringBuilder sql = IoUtils.newStringBuilder();
            sql.append("INSERT OR IGNORE INTO ").append("notifications_tb")
                    .append(" (code, type, title, content, show_time, url, status, valid_start, valid_end, show_start, show_end) VALUES ")
                    .append("(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
            // 所有值按文本绑定，与原先加引号拼接的写法一致
            db.execSQL(sql.toString(), new Object[]{
                    String.valueOf(info.gameType), String.valueOf(info.id),
                    String.valueOf(info.title), String.valueOf(info.packageName),
                    String.valueOf(info.createTime2), String.valueOf(info.versionName),
                    String.valueOf(info.versionCode), String.valueOf(info.createTime),
                    String.valueOf(info.updateTime), String.valueOf(info.iconUrl),
                    String.valueOf(info.iconPath)});
        } catch (Exception e) {
            Logger.error(e);
        }

    }


    /**
     * Both ints are appended into the SQL; the method returns true unless execSQL throws, even
     * when no row has this code.
     */
    public boolean updateStatusByCode(int code, int status) {
        boolean update = true;
        SQLiteDatabase db = openWritableDatabase();
        try {
            StringBuilder builder = new StringBuilder();
            builder.append("UPDATE ").append("notifications_tb")
                    .append(" SET status=").append(status)
                    .append(" WHERE code=").append(code);
            db.execSQL(builder.toString());
        } catch (Exception e) {
            update = false;
            Logger.error(e);
        }
        return update;
    }


    /**
     * Uses the same positional mapping as insertIgnore, so the update touches the same columns
     * that the insert filled, keyed by gameType as code.
     */
    public boolean update(GameNotifyInfo info) {
        return updateFields(info.gameType, info.id, info.title, info.packageName,
                info.createTime2, info.versionName, info.versionCode, info.createTime,
                info.updateTime, info.iconUrl, info.iconPath);
    }

    /**
     * Numeric columns are appended into the SQL text, and the five text columns are bound through
     * ? in the order title, content, url, show_start, show_end; the argument array below must keep
     * that order. A null string becomes "null" through String.valueOf. Returns true unless execSQL
     * throws.
     */
    public boolean updateFields(int code, int type, String title, String content,
                                long showTime, String url, int status, long validStart,
                                long validEnd, String showStart, String showEnd) {

        boolean update = true;
        SQLiteDatabase db = openWritableDatabase();
        try {
            StringBuilder sql = new StringBuilder();
            sql.append("UPDATE ").append("notifications_tb")
                    .append(" SET type=").append(type)
                    .append(" , title=?")
                    .append(" , content=?")
                    .append(" , show_time=").append(showTime)
                    .append(" , url=?")
                    .append(" , status=").append(status)
                    .append(" , valid_start=").append(validStart)
                    .append(" , valid_end=").append(validEnd)
                    .append(" , show_start=?")
                    .append(" , show_end=?")
                    .append(" WHERE code=").append(code);
            db.execSQL(sql.toString(), new Object[]{String.valueOf(title), String.valueOf(content),
                    String.valueOf(url), String.valueOf(showStart), String.valueOf(showEnd)});
        } catch (Exception e) {
            update = false;
            Logger.error(e);
        }

        return update;
    }


    /**
     * A null gameType drops the type condition: status 1 alone gives WHERE status=1, while passing
     * 2 as well adds and type=2. The rows are unsorted.
     */
    public List queryByStatusAndType(int status, Integer gameType) {
        List notifyInfoList = new ArrayList<>();
        Cursor cur = null;
        SQLiteDatabase db = openReadableDatabase();
        try {
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT code, type, title, content, show_time, url, ")
                    .append("status, valid_start, valid_end, show_start, show_end ")
                    .append("FROM ").append("notifications_tb")
                    .append(" WHERE status=").append(status).append(" ");
            if (gameType != null) {
                sql.append("  and type=").append(gameType);
            }
            cur = db.rawQuery(sql.toString(), null);
            if (cur.moveToFirst()) {
                while (!cur.isAfterLast()) {
                    // Indexes 0 to 10 follow the SELECT list, and the constructor receives them in
                    // that same order.
                    GameNotifyInfo info = new GameNotifyInfo(cur.getInt(0),
                            cur.getInt(1), cur.getString(2), cur.getString(3),
                            cur.getLong(4), cur.getString(5), cur.getInt(6), cur.getLong(7),
                            cur.getLong(8), cur.getString(9),
                            cur.getString(10));
                    notifyInfoList.add(info);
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

        return notifyInfoList;
    }

    /**
     * Reads only the first row for this code; null when none matches or on a logged error.
     */
    public GameNotifyInfo getByCode(int code) {
        GameNotifyInfo notifyInfo = null;
        Cursor cur = null;
        SQLiteDatabase db = openReadableDatabase();
        try {
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT code, type, title, content, show_time, url, ")
                    .append("status, valid_start, valid_end, show_start, show_end ")
                    .append("FROM ").append("notifications_tb")
                    .append(" WHERE code=").append(code).append(" ");

            cur = db.rawQuery(sql.toString(), null);
            if (cur.moveToFirst()) {
                notifyInfo = new GameNotifyInfo(cur.getInt(0),
                        cur.getInt(1), cur.getString(2), cur.getString(3),
                        cur.getLong(4), cur.getString(5), cur.getInt(6), cur.getLong(7),
                        cur.getLong(8), cur.getString(9),
                        cur.getString(10));
            }
        } catch (Exception e) {
            Logger.error(e);
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        return notifyInfo;
    }


    /**
     * 查询通知表的所有记录
     */
    public List queryAll() {
        // With no ORDER BY, the list order is whatever SQLite returns; the list is empty when
        // there are no rows, and keeps any rows already read if an error is logged midway.
        List notifyInfoList = new ArrayList();
        Cursor cur = null;
        SQLiteDatabase db = openReadableDatabase();
        try {
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT code, type, title, content, show_time, url, ")
                    .append("status, valid_start, valid_end, show_start, show_end ")
                    .append("FROM ").append("notifications_tb");

            cur = db.rawQuery(sql.toString(), null);
            if (cur.moveToFirst()) {
                while (!cur.isAfterLast()) {
                    GameNotifyInfo info = new GameNotifyInfo(cur.getInt(0),
                            cur.getInt(1), cur.getString(2), cur.getString(3),
                            cur.getLong(4), cur.getString(5), cur.getInt(6), cur.getLong(7),
                            cur.getLong(8), cur.getString(9),
                            cur.getString(10));
                    notifyInfoList.add(info);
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
        return notifyInfoList;
    }
}
