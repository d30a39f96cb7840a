/*
 * Shows a confirmation dialog before an old apk version is upgraded to or downloaded. It reads the
 * entry's stat info to choose between an upgrade message and a download message; when the stat
 * info is a JSON array, it uses the first element. It then sends a matching stat event and shows
 * the dialog. The dialog's listener is a PromptActionListener holding this task, which later reads
 * the task's entry, web view, listener and activity to start the download.
 */
package cn.brivovia.game9.module.download;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import cn.brivovia.game9.biz.base.ui.MessageBox;
import cn.brivovia.game9.biz.download.item.GameEntry;
import cn.brivovia.game9.biz.stat.StatHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 处理apk需要先升级的任务<br/>
 * <br/>
 */
final class OldApkPromptTask implements Runnable {
    /**
     * Entry shown in the dialog; PromptActionListener later replaces its stat info and clears its
     * old flag.
     */
    final GameEntry dialogSource;
    final Context context;
    final WebView webView;
    final boolean notifyOnly;
    final OldApkActionListener listener;
    final Activity activity;

    /**
     * 实例化<br/>
     *
     * @param dialogSource 对话框数据源
     */
    OldApkPromptTask(GameEntry dialogSource, Context context, WebView webView, boolean notifyOnly, OldApkActionListener listener, Activity activity) {
        this.dialogSource = dialogSource;
        this.context = context;
        this.webView = webView;
        this.notifyOnly = notifyOnly;
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    public void run() {
        String statActionId = "";
        String newsid = "";
        String action;
        // A missing action key means upgrade. Having no stat info, or having an empty array that
        // makes getJSONObject(0) throw, means download.
        try {
            Object object = dialogSource.getStatInfo();
            if (object != null && object instanceof JSONArray) {
                JSONArray jsonArray = (JSONArray) object;
                action = jsonArray.getJSONObject(0).optString("action", "btn_upgrade");
                newsid = jsonArray.getJSONObject(0).optString("", "");
                statActionId = jsonArray.getJSONObject(0).optString("", "");
            } else if (object != null && object instanceof JSONObject) {
                JSONObject jsonObject = (JSONObject) object;
                action = jsonObject.optString("action", "btn_upgrade");
                newsid = jsonObject.optString("", "");
                statActionId = jsonObject.optString("", "");
            } else {
                action = "btn_down";
            }
        } catch (Exception e) {
            action = "btn_down";
        }
        MessageBox messageBox = new MessageBox(context);
        messageBox.setTitle("");
        messageBox.setPositiveText("");
        // Any action other than exactly btn_upgrade, such as btn_down or an unknown value, gets
        // the download message.
        if (action.equals("btn_upgrade")) {
            messageBox.setNegativeText("");
            messageBox.setMessage("本轮测试结束，升级即可在下次开测时直接更新至新版本，快速进入游戏，确认升级?");
        } else {
            messageBox.setNegativeText("");
            messageBox.setMessage("本轮测试结束，下载旧版本可在下次开测时直接更新版本，快速进入游戏。确认下载?");
        }
        // The listener reads this task's final fields only when a button is clicked.
        messageBox.setListener(new PromptActionListener(this));

        // The stat event is sent when the dialog appears, before the user answers.
        if (newsid.startsWith("")) {
            if (action.equals("btn_upgrade")) {
                StatHelper.sendStatDefault("btn_upgradeoldapk", "", statActionId, "");
            } else {
                StatHelper.sendStatDefault("btn_downoldapk", "", statActionId, "");
            }
        } else {
            if (action.equals("btn_upgrade")) {
                StatHelper.sendStatDefault("btn_upgradeoldapk", "lb_all", statActionId, "");
            } else {
                StatHelper.sendStatDefault("btn_downoldapk", "lb_all", statActionId, "");
            }
        }
        messageBox.showDialog(true, false);
    }
}
