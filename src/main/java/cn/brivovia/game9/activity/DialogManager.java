/*
 * Builds and shows the app's dialogs, keeping one lazily created instance per dialog kind in its
 * fields and reusing it on later calls. The confirmDialog MessageBox is shared by the resume,
 * delete, version-conflict and exit prompts, so each of those methods rewrites its title, button
 * texts, message and listener before showing it. Each dialog is built with the Activity or Context
 * of the call that first creates it and keeps that object afterwards. Button clicks go to
 * listeners passed in by callers or, for deletion, to a DeleteRecordListener.
 */
package cn.brivovia.game9.activity;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import cn.brivovia.game9.R;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.base.ui.DialogActionListener;
import cn.brivovia.game9.biz.base.ui.MessageBox;
import cn.brivovia.game9.biz.base.ui.MessageBoxListener;
import cn.brivovia.game9.biz.base.ui.ProgressMessageBox;
import cn.brivovia.game9.biz.base.ui.ReportMessageDialog;
import cn.brivovia.game9.biz.base.ui.SpinningDialog;
import cn.brivovia.game9.biz.base.ui.UpgradeDialog;
import cn.brivovia.game9.biz.base.ui.UpgradeListener;
import cn.brivovia.game9.biz.stat.StatManager;
import cn.brivovia.game9.biz.upgrade.ApkDownloadTask;
import cn.brivovia.game9.biz.util.PackageUtil;
import cn.brivovia.game9.model.pojo.DownloadRecord;
import cn.brivovia.game9.module.download.DownloadManager2;
import cn.brivovia.game9.module.log.Logger;

public class DialogManager {
    /**
     * Shared by four show methods, so whichever ran last decides its texts and listener.
     */
    private MessageBox confirmDialog;
    private ProgressMessageBox loadingDialog;
    private UpgradeDialog updateDialog;
    private ReportMessageDialog popupDialog;
    private SpinningDialog tipDialog;

    public void loadUpdateUrl(String s, Activity activity) {
        // The progress box is created even when the address is null, though only the non-null
        // branch uses it.
        if (loadingDialog == null)
        {
            loadingDialog = new ProgressMessageBox(activity);
        }
        // A null address only shows a toast and starts no download.
        if (s == null)
        {
            BrivoViaClientApplication.getInstance().showAnimationsToast("\u66F4\u65B0\u5730\u5740\u51FA\u9519.", null, 0, 0);
        } else
        {
            // The box is made non-cancelable and shown before the task starts; the same box goes
            // to ApkDownloadTask, which gets the address as its single argument.
            loadingDialog.setCancelable(false);
            loadingDialog.show();
            (new ApkDownloadTask(activity, loadingDialog)).execute(new String[] {
                s
            });
            return;
        }
    }

    public void showUpgradeDialog(String s, String s1, long l, String s2, boolean flag, Activity activity, UpgradeListener upgradeListener, UpgradeListener upgradeListener1)
    {
        String s3;
        // The installed version name is read only for the stat recorded when the normal variant is
        // cancelled.
        s3 = PackageUtil.getVersionName(activity);
        if (updateDialog == null)
        {
            updateDialog = new UpgradeDialog(activity);

        }
        updateDialog.setTitle(activity.getString(R.string.version_update));
        updateDialog.setNegativeText(activity.getString(R.string.update_immediately));
        updateDialog.setVersionInfo(s1, l);
        updateDialog.setSubtitle(s2);
        updateDialog.setMessage(s);
        // flag picks the forced variant, which differs from the normal one only in message tag, in
        // which of the two listeners receives clicks, in the cancel listener and in the stat key;
        // button texts and cancelability are the same in both branches.
        if (flag)
        {
            updateDialog.setPositiveText(activity.getString(R.string.close));
            updateDialog.setMessageTag("UPGRADE_FORCE");
            updateDialog.setListener(upgradeListener);
            updateDialog.setCancelable(true);
            // Cancelling the forced variant records nothing.
            updateDialog.setOnCancelListener(new UpgradeCancelListener(this));
            StatManager.getInstance().addStat("btn_upgradedialog`qzgx``");

        } else
        {
            updateDialog.setPositiveText(activity.getString(R.string.close));
            updateDialog.setMessageTag("UPGRADE");
            updateDialog.setListener(upgradeListener1);
            updateDialog.setCancelable(true);
            // Cancelling the normal variant records a stat that carries s3.
            updateDialog.setOnCancelListener(new UpgradeCancelStatListener(this, s3));
            StatManager.getInstance().addStat("btn_upgradedialog`zcgx``");
        }
        updateDialog.showDialog(true, false);
    }

    public void showPopupDialog(Activity activity, View.OnClickListener onclicklistener, DialogActionListener dialogactionlistener)
    {
        if (popupDialog == null)
        {
            // The click listener is fixed at creation; later calls reuse the dialog, ignore their
            // onclicklistener and only replace the report tag.
            popupDialog = new ReportMessageDialog(activity, onclicklistener);
        }
        popupDialog.setReportTag(dialogactionlistener);
        popupDialog.show();
    }

    public void dismissPopupDialog()
    {
        // Throws NullPointerException unless showPopupDialog has run at least once, since that is
        // the only place popupDialog is created.
        popupDialog.resetAndDismiss();
    }

    public ReportMessageDialog getPopupDialog()
    {
        // Null until the first showPopupDialog call.
        return popupDialog;
    }

    public void dismissTipIfAlive(Activity activity)
    {
        // Does nothing when no tip was ever shown or the activity is finishing.
        if (tipDialog != null && !activity.isFinishing())
        {
            tipDialog.dismissIfShowing();
            return;
        }
    }

    public void showTip(String s, Activity activity)
    {
        if (tipDialog == null)
        {
            tipDialog = new SpinningDialog(activity);
        }
        tipDialog.setMessage(s);
        // Any exception from showing is logged and swallowed, so the caller continues without a
        // visible tip.
        try
        {
            tipDialog.showIfHidden();
            return;
        }
        catch (Exception e) { Logger.error(e); }
    }

    public void dismissTip()
    {
        // Null-safe like dismissTipIfAlive, but without the finishing check.
        if (tipDialog != null)
        {
            tipDialog.dismissIfShowing();
            return;
        } else
        {
            return;
        }
    }

    public void showResumeDownloadDialog(String s, MessageBoxListener messageboxlistener, Context context)
    {
        if (confirmDialog == null)
        {
            confirmDialog = new MessageBox(context);
        }
        confirmDialog.setTitle("\u6e29\u99a8\u63d0\u793a");
        confirmDialog.setPositiveText("\u4ecd\u7136\u4e0b\u8f7d");
        confirmDialog.setNegativeText("\u6682\u4E0D\u4E0B\u8F7D");
        confirmDialog.setCancelable(true);
        confirmDialog.setListener(messageboxlistener);
        confirmDialog.setMessage(s);
        confirmDialog.showDialog(true, false);
    }

    public void showDeleteRecordDialog(DownloadRecord downloadrecord, Context context)
    {
        // A null record shows nothing.
        if (downloadrecord != null)
        {
            if (confirmDialog == null)
            {
                confirmDialog = new MessageBox(context);
            }
            confirmDialog.setTitle("\u6E29\u99A8\u63D0\u793A");
            confirmDialog.setPositiveText("\u53D6\u6D88");
            confirmDialog.setNegativeText("\u786E\u8BA4");
            // State 3 gets a one-part message; any other state gets the two-part message built
            // below.
            if (downloadrecord.downloadState == 3)
            {
                confirmDialog.setMessage("\u5220\u9664\u5B89\u88C5\u5305\u540E\u65E0\u6CD5\u6062\u590D, \u786E\u8BA4\u5220\u9664?");
            } else
            {
                String s = "\u786E\u8BA4\u5220\u9664\u8BE5\u6E38\u620F\u4E0B\u8F7D\u4EFB\u52A1?\n";
                // i is the length of the first part including its newline, so it marks where the
                // appended second part begins; setMessageWithColor receives it together with the
                // light_gray6 colour.
                int i = s.length();
                confirmDialog.setMessageWithColor((new StringBuilder(String.valueOf(s))).append("\u540C\u65F6\u4F1A\u5220\u9664\u6E90\u6587\u4EF6.").toString(), i, context.getResources().getColor(R.color.light_gray6));
            }
            confirmDialog.setMessageTag("ASK_DELETE_DOWNLOAD_RECORD");
            // A new DeleteRecordListener is made per call and binds this record; it calls
            // DownloadManager2.deleteRecord(record, false) only on the second button.
            confirmDialog.setListener(new DeleteRecordListener(this, downloadrecord));
            confirmDialog.showDialog(true, false);
        }
    }

    public void showVersionConflictDialog(MessageBoxListener messageboxlistener, Context context)
    {
        if (confirmDialog == null)
        {
            confirmDialog = new MessageBox(context);
        }
        confirmDialog.setTitle("\u7248\u672C\u5347\u7EA7");
        confirmDialog.setPositiveText("\u53D6\u6D88");
        confirmDialog.setNegativeText("\u786E\u5B9A");
        confirmDialog.setMessage("\u5F53\u524D\u5B89\u88C5\u5305\u4E0E\u73B0\u6709\u5B89\u88C5\u5305\u7B7E\u540D\u51B2\u7A81,\u8BF7\u5378\u8F7D\u73B0\u6709\u5B89\u88C5\u5305\u540E\u518D\u5B89\u88C5.");
        // The caller's listener decides what the buttons do; the REMOVEAPP tag marks this prompt.
        confirmDialog.setMessageTag("REMOVEAPP");
        confirmDialog.setListener(messageboxlistener);
        confirmDialog.showDialog(true, false);
    }

    public void showExitDialog(Context context, MessageBoxListener messageboxlistener, MessageBoxListener messageboxlistener1)
    {
        if (confirmDialog == null)
        {
            confirmDialog = new MessageBox(context);
        }
        confirmDialog.setTitle("\u9000\u51fa");
        confirmDialog.setMessageTag("EXIT");
        // While downloads are running, the dialog gets a pre-checked checkbox tagged DOWNLOADING
        // and the first listener; otherwise it gets plain exit texts and the second listener.
        if (DownloadManager2.hasDownloadingTasks())
        {
            confirmDialog.setPositiveText(context.getString(R.string.exit_with_download_ok));
            confirmDialog.setNegativeText(context.getString(R.string.exit_with_download_cancel));
            confirmDialog.setMessage(context.getString(R.string.exit_with_download));
            confirmDialog.setCheckboxText("\u9000\u51FA\u540E\u7EE7\u7EED\u672A\u5B8C\u6210\u9879\u4E0B\u8F7D");
            confirmDialog.setChecked(true);
            confirmDialog.setCheckboxTag("DOWNLOADING");
            confirmDialog.setListener(messageboxlistener);
            // The second showDialog argument is true only in this branch, the one that sets up the
            // checkbox.
            confirmDialog.showDialog(true, true);
        } else
        {
            confirmDialog.setPositiveText(context.getString(R.string.exit_app_ok));
            confirmDialog.setNegativeText(context.getString(R.string.exit_app_cancel));
            confirmDialog.setMessage(context.getString(R.string.exit_app_content));
            confirmDialog.setListener(messageboxlistener1);
            confirmDialog.showDialog(true, false);
        }
    }

}
