package cn.brivovia.game9.biz.account.login.validation;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Looks at a table's columns.
 */
public class TableUtils {

    public static boolean hasColumn(String table, String column, SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
            int nameIndex = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                // Comparison ignores case, so "GameId" matches a column named "gameid".
                if (column.equalsIgnoreCase(cursor.getString(nameIndex))) {
                    return true;
                }
            }
            return false;
        } finally {
            // Runs on both the found and not-found returns, so the cursor is always closed.
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
