/*
 * Builds a full-screen dialog over a translucent dark backdrop from single_button_dialog, with a
 * message naming the app of the DownloadRecord. Its one button's click goes to an
 * UpgradeDismissListener holding this dialog. Callers go through the static show, since the
 * constructor is private.
 */
package cn.brivovia.game9.biz.base.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.widget.Button;
import android.widget.TextView;

import cn.brivovia.game9.R;
import cn.brivovia.game9.model.pojo.DownloadRecord;
import cn.brivovia.game9.module.log.Logger;

/**
 * Told when a new download starts: its button opens the download page.
 */
public class DownloadStartedDialog extends Dialog {

    private DownloadStartedDialog(Activity activity, DownloadRecord record) {
        super(activity, android.R.style.Theme_NoTitleBar);
        getWindow().setBackgroundDrawable(new ColorDrawable(0x99000000));
        setContentView(R.layout.single_button_dialog);
        // A null app name becomes empty text, so the message never shows the word null.
        String name = record.appName == null ? "" : record.appName;
        ((TextView) findViewById(R.id.tvMsg)).setText("\u300a" + name + "\u300b\u5df2\u52a0\u5165\u4e0b\u8f7d\u961f\u5217");
        Button button = (Button) findViewById(R.id.btn);
        button.setText("\u67e5\u770b\u4e0b\u8f7d");
        button.setOnClickListener(new UpgradeDismissListener(this));
        setCanceledOnTouchOutside(true);
    }

    public static void show(Activity activity, DownloadRecord record) {
        // A finishing activity has no usable window for the dialog to attach to, and a null record
        // has no name to show.
        if (activity == null || activity.isFinishing() || record == null) {
            return;
        }
        try {
            new DownloadStartedDialog(activity, record).show();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
}
