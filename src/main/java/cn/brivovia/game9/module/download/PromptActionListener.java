/*
 * Reacts to the old-apk prompt's buttons. The first button copies the entry's stat info, changes
 * one field in the copy and stores the copy back on the entry. It then clears the entry's old flag
 * and starts the download with the values held by the OldApkPromptTask. The second button does
 * nothing.
 */
package cn.brivovia.game9.module.download;

import android.util.Log;

import cn.brivovia.game9.biz.base.ui.MessageBoxListener;
import cn.brivovia.game9.module.log.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

class PromptActionListener implements MessageBoxListener {
    final OldApkPromptTask owner;

    PromptActionListener(OldApkPromptTask task) {
        owner = task;
    }

    @Override
    public void onFirstButtonClick(boolean isChecked) {
        try {
            Object object = owner.dialogSource.getStatInfo();
            if (object != null && object instanceof JSONArray) {
                JSONArray jsonArray = (JSONArray) owner.dialogSource.getStatInfo();
                String newsid = jsonArray.getJSONObject(0).optString("", "");
                // Copying through toString and re-parsing gives a separate JSON tree, so the
                // original stat object is not changed in place.
                JSONArray changedJsonArray = new JSONArray(jsonArray.toString());
                if (newsid.startsWith("")) {
                    changedJsonArray.getJSONObject(0).put("", "");
                } else {
                    changedJsonArray.getJSONObject(0).put("", "");
                }
                owner.dialogSource.setStatInfo(changedJsonArray);
            } else if (object != null && object instanceof JSONObject) {
                JSONObject jsonObject = (JSONObject) owner.dialogSource.getStatInfo();
                String newsid = jsonObject.optString("", "");
                JSONObject changedJsonObject = new JSONObject(jsonObject.toString());
                if (newsid.startsWith("")) {
                    changedJsonObject.put("", "");
                } else {
                    changedJsonObject.put("", "");
                }
                Log.v("oldapk", "changedJsonObject.a1=" + changedJsonObject.optString("action"));
                owner.dialogSource.setStatInfo((Object) changedJsonObject);
            }

            // The flag is cleared before startDownload, so the download receives an entry that is
            // no longer marked old.
            owner.dialogSource.setOld(false);

            DownloadManager2.startDownload(owner.webView, owner.dialogSource,
                    owner.notifyOnly, owner.listener, owner.activity);
        } catch (Exception e) {
            // Any JSON or download error is only logged, and nothing is retried.
            Logger.error(e);
        }
    }

    @Override
    public void onSecondButtonClick(boolean isChecked) {
    }
}
