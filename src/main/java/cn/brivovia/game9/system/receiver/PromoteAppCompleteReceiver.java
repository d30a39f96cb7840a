/*
 * Reacts to DownloadManager completion broadcasts: when the finished download id equals the one
 * saved under prefs_key_last_promote_app_id, it reads that download's local URI and opens the
 * package installer on it. If that URI is a content URI, it then queries it and prints every
 * column to standard output.
 */
package cn.brivovia.game9.system.receiver;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import cn.brivovia.game9.app.BrivoViaClientApplication;

public class PromoteAppCompleteReceiver extends BroadcastReceiver {
    /**
     * Assigned on each matching broadcast and used only within that onReceive call.
     */
    private DownloadManager downloadManager;

    @TargetApi(9)
    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        // The isEmpty check comes first, so a null action never reaches equals.
        if (!TextUtils.isEmpty(action) && action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            BrivoViaClientApplication app = BrivoViaClientApplication.getInstance();
            // 最后请求的cmd
            long lastCmdID = app.getPrefs().getLong("prefs_key_last_promote_app_id", -1);
            // 完成的cmd
            long cmdID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            // 如果是最后请求的cmd完成，则调用install
            if (lastCmdID == cmdID) {
                // URI
                DownloadManager.Query query = new DownloadManager.Query();
                // Limits the query to the finished download, so the cursor holds at most that one
                // download's row.
                query.setFilterById(cmdID);
                downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                Cursor c = downloadManager.query(query);
                if (c != null) {
                    String uri = null;
                    int columnCount = c.getColumnCount();
                    // Columns are matched by name instead of by a looked-up index; each non-empty
                    // local-URI value starts its own install activity, and uri keeps the last
                    // value read, even an empty one.
                    while (c.moveToNext()) {
                        for (int i = 0; i < columnCount; i++) {
                            String columnName = c.getColumnName(i);
                            String value = c.getString(i);
                            if (columnName.equals(DownloadManager.COLUMN_LOCAL_URI)) {
                                uri = value;
                                if (!TextUtils.isEmpty(uri)) {
                                    Uri uri_ = Uri.parse(uri);
                                    Intent intent_ = new Intent(Intent.ACTION_VIEW);
                                    intent_.setDataAndType(uri_, "application/vnd.android.package-archive");
                                    // NEW_TASK is needed because a receiver's context is not an
                                    // activity.
                                    intent_.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    context.startActivity(intent_);
                                }

                            }
                        }
                    }
                    // The cursor is closed before the second query; uri still holds the string
                    // read from it.
                    c.close();

                    // Only content: URIs are queried, so a file: path skips the column dump.
                    if (!TextUtils.isEmpty(uri) && uri.startsWith("content:")) {
                        Cursor newCursor = context.getContentResolver().query(Uri.parse(uri), null, null, null, null);
                        int allColumnCount = newCursor.getColumnCount();
                        while (newCursor.moveToNext()) {
                            for (int i = 0; i < allColumnCount; i++) {
                                String columnName = newCursor.getColumnName(i);
                                String value = newCursor.getString(i);
                                if (value != null) {
                                    System.out.println(columnName + ": " + value);
                                } else {
                                    System.out.println(columnName + ": null");
                                }
                            }
                        }
                        newCursor.close();
                    }
                }
            }
        }
    }
}
