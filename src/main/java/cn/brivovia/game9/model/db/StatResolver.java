/*
 * Moves stat records to and from a content provider at statUri, converting between ChunkInfo
 * objects and the provider's columns _id, data, priority, insert_time, extend1 and extend2.
 * Insert, query and delete each go through the ContentResolver of the stored context. Each logs
 * failures through Logger and returns a sentinel instead of throwing. queryStatsByPriority is a
 * thin filter over queryStats, and deleteStats removes records by an id list the caller builds.
 */
package cn.brivovia.game9.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.model.pojo.ChunkInfo;
import cn.brivovia.game9.module.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class StatResolver {
    public static final Uri statUri = Uri
            .parse("content://cn.brivovia.game9.privider/stat");
    /**
     * Set once in the constructor from BrivoViaClientApplication.getInstance() and used for every
     * resolver call.
     */
    private Context context;

    private StatResolver() {
        context = BrivoViaClientApplication.getInstance();
    }

    /**
     * ChunkInfo fields map to columns as data to data, size to priority, offset to insert_time,
     * flags to extend1 and tag to extend2. Returns 1 when the provider returns a row Uri, and -1
     * when it returns null or throws; the new row id is not passed back.
     */
    public long insertStat(ChunkInfo paramChunkInfo) {
        long l;
        try {
            ContentValues localContentValues = new ContentValues();
            localContentValues.put("data", paramChunkInfo.data);
            localContentValues.put("priority", Integer.valueOf(paramChunkInfo.size));
            localContentValues.put("insert_time", Long.valueOf(paramChunkInfo.offset));
            localContentValues.put("extend1", Integer.valueOf(paramChunkInfo.flags));
            localContentValues.put("extend2", paramChunkInfo.tag);
            Uri localUri = context.getContentResolver()
                    .insert(statUri, localContentValues);
            Logger.debug("%s result: %s", "Stat#", localUri);
            l = localUri != null ? 1L : -1L;
        } catch (Exception localException) {
            Logger.error(localException);
            l = -1L;
        }
        return l;
    }

    /**
     * Passes selection and its arguments straight to the provider with a null projection and sort
     * order, and returns each matching row as a ChunkInfo. No match, or a failure, gives an empty
     * list.
     */
    public List queryStats(String selection, String[] selectionArgs) {
        ArrayList localArrayList = new ArrayList();
        Cursor localCursor = null;
        try {
            localCursor = context.getContentResolver().query(statUri,
                    null, selection, selectionArgs, null);
            // The provider may return a null cursor, which is treated like an empty result.
            if ((localCursor != null) && (localCursor.moveToFirst()))
                for (; !localCursor.isAfterLast(); localCursor.moveToNext()) {
                    // Columns are read by position, so this relies on the provider returning _id,
                    // data, priority, insert_time, extend1 and extend2 in that order for a null
                    // projection.
                    int _id = localCursor.getInt(0);
                    byte[] data = localCursor.getBlob(1);
                    int priority = localCursor.getInt(2);
                    long insert_time = localCursor.getLong(3);
                    int extend1 = localCursor.getInt(4);
                    String extend2 = localCursor.getString(5);
                    ChunkInfo localChunkInfo = new ChunkInfo(_id, data,
                            priority, insert_time, extend1, extend2);
                    localArrayList.add(localChunkInfo);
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

    // Priority 1 returns every stored record regardless of priority.
    public List queryStatsByPriority(int priority) {
        String[] arrayOfString = {String.valueOf(priority)};
        // Any other value filters by equality: priority 3 becomes the selection "priority=?" with
        // the argument "3".
        return priority == 1 ? queryStats(null, null) : queryStats("priority=?", arrayOfString);
    }

    /**
     * Returns the number of rows the provider reports as deleted, or 0 after a logged failure.
     */
    public int deleteStats(String gt) {
        int i = 0;
        try {
            // The argument is appended verbatim after "_id in ", so it must already be a
            // parenthesized id list: "(4, 9)" gives the selection "_id in (4, 9)".
            i = context.getContentResolver().delete(statUri, "_id in " + gt, null);
            Logger.debug("%s result: %d", "Stat#", Integer.valueOf(i));
        } catch (Exception localException) {
            Logger.error(localException);
        }
        return i;
    }
}
