/*
 * Stores gift records in the book_gifts table through the shared helper. insertGift writes one
 * BookGiftInfo, getAllGifts lists them all, getGiftByGiftId fetches one through queryGift, and
 * deleteGiftByGiftId removes by gift id. Both read paths query every column and map them by index
 * 0 to 9 in the same order, so those two mappings and the table's column order must change
 * together. Errors are logged and turned into -1 for inserts, 0 for deletes, and null or a partial
 * list for reads.
 */
package cn.brivovia.game9.model.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.model.storage.DatabaseHelperProvider;
import cn.brivovia.game9.model.pojo.BookGiftInfo;
import cn.brivovia.game9.module.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 礼品数据库操作类
 */
public class GiftDao extends BaseDatabase {

    /**
     * Takes its helper from DatabaseHelperProvider with the application instance.
     */
    private GiftDao() {
        super(DatabaseHelperProvider.getHelper(BrivoViaClientApplication.getInstance()));
    }

    public List getAllGifts() {
        List gifts = new ArrayList();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = openReadableDatabase();
            // Sorted by expired descending, then newest _id first. For example, rows (expired 0,
            // _id 5), (1, 2) and (1, 8) come back as (1, 8), (1, 2), (0, 5).
            cursor = db.query("book_gifts", null, null, null, null, null, Column.EXPIRED + " DESC, " + Column._ID + " DESC");
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    // Indices follow the table's column order because the projection is null. This
                    // block mirrors the mapping in queryGift.
                    int _id = cursor.getInt(0);
                    long giftId = cursor.getLong(1);
                    int gameId = cursor.getInt(2);
                    String packageName = cursor.getString(3);
                    String title = cursor.getString(4);
                    String summary = cursor.getString(5);
                    String iconUrl = cursor.getString(6);
                    String iconDestPath = cursor.getString(7);
                    int expired = cursor.getInt(8);
                    long getGiftTime = cursor.getLong(9);

                    BookGiftInfo gift = new BookGiftInfo(_id, giftId, gameId, packageName, title, summary, iconUrl, iconDestPath, expired, getGiftTime);
                    gifts.add(gift);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return gifts;
    }

    public BookGiftInfo getGiftByGiftId(long giftId) {
        // Delegates to queryGift with no ordering, so if several rows share a gift id, the row
        // returned is whichever SQLite yields first.
        String selection = Column.GIFT_ID + "=?";
        String[] selectionArgs = new String[]{
                String.valueOf(giftId)
        };
        return queryGift(selection, selectionArgs, null);
    }

    /**
     * Builds one BookGiftInfo from the first row matching the selection and ignores any further
     * rows. It returns null when nothing matches or the query throws.
     */
    private BookGiftInfo queryGift(String selection, String[] selectionArgs, String orderBy) {
        BookGiftInfo gift = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = openReadableDatabase();
            cursor = db.query("book_gifts", null, selection, selectionArgs, null, null, orderBy);
            if (cursor != null && cursor.moveToFirst()) {
                int _id = cursor.getInt(0);
                long giftId = cursor.getLong(1);
                int gameId = cursor.getInt(2);
                String packageName = cursor.getString(3);
                String title = cursor.getString(4);
                String summary = cursor.getString(5);
                String iconUrl = cursor.getString(6);
                String iconDestPath = cursor.getString(7);
                int expired = cursor.getInt(8);
                long getGiftTime = cursor.getLong(9);

                gift = new BookGiftInfo(_id, giftId, gameId, packageName, title, summary, iconUrl, iconDestPath, expired, getGiftTime);
            }

        } catch (Exception e) {
            Logger.error(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return gift;
    }

    /**
     * Writes every field except _id, which this code never sets. Returns the new row id, or -1
     * when SQLite rejects the row or an exception is caught.
     */
    public long insertGift(BookGiftInfo gift) {
        long result = -1;
        try {
            SQLiteDatabase db = openWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(Column.GIFT_ID, gift.giftId);
            values.put(Column.GAME_ID, gift.gameId);
            values.put(Column.PACKAGE_NAME, gift.packageName);
            values.put(Column.TITLE, gift.title);
            values.put(Column.SUMMARY, gift.summary);
            values.put(Column.ICON_URL, gift.iconUrl);
            values.put(Column.ICON_DEST_PATH, gift.iconDestPath);
            values.put(Column.EXPIRED, gift.expired);
            values.put(Column.GET_GIFT_TIME, gift.getGiftTime);

            result = db.insert("book_gifts", null, values);
            Logger.debug("%s result: %d", "Gift#", result);
        } catch (Exception e) {
            Logger.error(e);
            result = -1;
        }
        return result;
    }

    /**
     * Removes every row with this gift_id and returns how many went, so 0 covers both no match and
     * a caught exception.
     */
    public int deleteGiftByGiftId(long giftId) {
        int result = 0;
        try {
            SQLiteDatabase db = openWritableDatabase();
            String where = Column.GIFT_ID + "=?";
            String[] selectionArgs = new String[]{
                    String.valueOf(giftId)
            };
            result = db.delete("book_gifts", where, selectionArgs);
            Logger.debug("%s result: %d", "Gift#", result);
        } catch (Exception e) {
            Logger.error(e);
            result = 0;
        }
        return result;
    }

    /**
     * Column names for book_gifts. Insert and delete use these names, but the read paths use
     * column indices instead.
     */
    class Column {
        static final String EXPIRED = "expired";
        static final String GET_GIFT_TIME = "get_gift_time";
        static final String GIFT_ID = "gift_id";
        static final String _ID = "_id";
        static final String GAME_ID = "game_id";
        static final String PACKAGE_NAME = "package_name";
        static final String TITLE = "title";
        static final String SUMMARY = "summary";
        static final String ICON_URL = "icon_url";
        static final String ICON_DEST_PATH = "icon_dest_path";
    }
}
