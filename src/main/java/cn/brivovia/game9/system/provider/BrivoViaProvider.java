/*
 * Exposes the stat and debuglog tables through a content provider: each data method asks getType
 * to map the URI to a table name and passes the caller's selection, values and sort order straight
 * to the DatabaseHelper's database. onCreate must run first, since it creates the helper every
 * other method uses.
 */
package cn.brivovia.game9.system.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import cn.brivovia.game9.model.db.DatabaseHelper;

public class BrivoViaProvider extends ContentProvider {

    private DatabaseHelper dbHelper;
    /**
     * Path stat matches code 1 and debuglog code 2; any other URI gives NO_MATCH, which getType
     * turns into an IllegalArgumentException.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        uriMatcher.addURI("cn.brivovia.game9.privider", "stat", 1);
        uriMatcher.addURI("cn.brivovia.game9.privider", "debuglog", 2);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int rows = dbHelper.getWritableDatabase().delete(getType(uri), selection, selectionArgs);
        return rows;
    }

    @Override
    public String getType(Uri uri) {
        // Returns a table name rather than a MIME type, which lets the other methods pass it as
        // the table argument.
        switch (uriMatcher.match(uri)) {
            case 1:
                return "stat";
            case 2:
                return "debuglog";
            default:
                throw new IllegalArgumentException("未知Uri:" + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long row_id = dbHelper.getWritableDatabase().insert(getType(uri), null, values);

        // The database's insert returns -1 on failure; on success the row id is appended, so row 7
        // in stat gives .../stat/7.
        if (row_id != -1) {
            return Uri.withAppendedPath(uri, String.valueOf(row_id));
        }

        return null;
    }

    @Override
    public boolean onCreate() {
        dbHelper = new DatabaseHelper(getContext().getApplicationContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return dbHelper.getReadableDatabase().query(getType(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int rows = dbHelper.getWritableDatabase().update(getType(uri), values, selection, selectionArgs);
        return rows;
    }
}
