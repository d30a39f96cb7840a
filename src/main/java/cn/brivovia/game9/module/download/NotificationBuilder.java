/*
 * Holds the state of one download notification in public fields and turns it into a RemoteViews
 * for the custom_notification layout. Callers set the title, texts, icon, progress and visibility
 * fields, optionally call setActionIntent, and then call buildView, which reads the fields as they
 * are at that moment. newNotification supplies the Notification object itself. From API 26 it also
 * makes sure the download channel exists.
 */
package cn.brivovia.game9.module.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import cn.brivovia.game9.R;
import cn.brivovia.game9.lib.net.NetworkState;
import cn.brivovia.game9.lib.net.NetworkMonitor;
import cn.brivovia.game9.system.service.DownloadService;

/**
 * 下载管理器通知的绘制
 * <br/>
 */
public class NotificationBuilder {
    /**
     * Every notification from newNotification on API 26 and later uses this one channel id.
     */
    static final String CHANNEL_ID = "download";

    public String title = "";
    public String text1 = "";
    public String text2 = "";
    public String time = "";

    public String actionText = "";
    public PendingIntent actionIntent = null;
    public int iconRes = R.drawable.tabbar_download;
    /**
     * Percent value for the progress bar, which buildView draws with a maximum of 100.
     */
    public int progress = 0;

    /**
     * 按钮显隐
     */
    public int actionVisibility = View.GONE;
    /**
     * 百分比进度条显隐
     */
    public int progressVisibility = View.GONE;
    /**
     * 文本1显示
     */
    public int text1Visibility = View.VISIBLE;
    /**
     * 文本2显示
     */
    public int text2Visibility = View.VISIBLE;
    /**
     * 网络图标显隐
     */
    public int networkVisibility = View.GONE;
    /**
     * 不确定进度条显隐
     */
    public int indeterminateVisibility = View.GONE;

    private Context context;

    public NotificationBuilder(Context context) {
        this.context = context;
    }

    public RemoteViews buildView() {
        // A new RemoteViews is made on every call, so each build reflects the current fields.
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.custom_notification);

        contentView.setTextViewText(R.id.tvNotifTitle, title);

        contentView.setViewVisibility(R.id.tvNotifText1, text1Visibility);
        // Text is set only for visible views; a hidden view keeps the layout's default text.
        if (text1Visibility == View.VISIBLE)
            contentView.setTextViewText(R.id.tvNotifText1, text1);

        contentView.setTextViewText(R.id.tvNotifTime, time);

        // The field itself is overwritten, not just the view, so later builds also keep the button
        // hidden.
        if (Build.VERSION.SDK_INT < 11) {
            // <= 2.3的版本不展现快捷按钮
            actionVisibility = View.GONE;
        }
        contentView.setViewVisibility(R.id.btnAction, actionVisibility);
        if (actionVisibility == View.VISIBLE) {
            contentView.setTextViewText(R.id.btnAction, actionText);
            // Without a prior setActionIntent call, the button shows its text but gets no click
            // intent.
            if (actionIntent != null)
                contentView.setOnClickPendingIntent(R.id.btnAction, actionIntent);
        }

        contentView.setImageViewResource(R.id.ivStateIcon, iconRes);

        contentView.setViewVisibility(R.id.tvNotifText2, text2Visibility);
        if (text2Visibility == View.VISIBLE)
            contentView.setTextViewText(R.id.tvNotifText2, text2);

        contentView.setViewVisibility(R.id.progressBarWrapper, progressVisibility);
        if (progressVisibility == View.VISIBLE)
            contentView.setProgressBar(R.id.progressBar, 100, progress, false);

        contentView.setViewVisibility(R.id.ivNetworkIcon, networkVisibility);
        if (networkVisibility == View.VISIBLE) {
            // The icon follows the network type at build time. Wi-Fi and mobile each get their own
            // icon, and any other state hides the icon even when networkVisibility asked for it.
            NetworkState networkInfo = NetworkMonitor.getNetworkType();
            if (networkInfo == NetworkState.WIFI) {
                contentView.setImageViewResource(R.id.ivNetworkIcon, R.drawable.icon_notify_wifi);
            } else if (networkInfo.isMobileNetwork()) {
                contentView.setImageViewResource(R.id.ivNetworkIcon, R.drawable.icon_notify_nowifi);
            } else {
                contentView.setViewVisibility(R.id.ivNetworkIcon, View.GONE);
            }
        }

        // Only the wrapper's visibility is set; the indeterminate bar inside comes from the
        // layout.
        contentView.setViewVisibility(R.id.indeterminateProgressBarWrapper, indeterminateVisibility);
        return contentView;

    }

    /**
     * 添加快速下载按钮动作
     */
    public void setActionIntent(int action, int gameId, String pkgName) {
        Intent normalIntent = new Intent(context, DownloadService.class);
        normalIntent.putExtra("notify_btn_action", action);
        normalIntent.putExtra("gameId", gameId);
        normalIntent.putExtra("pkgName", pkgName);
        // PendingIntent matching ignores extras but compares the type, so the gameId type gives
        // each game its own PendingIntent. With request code 0 and FLAG_UPDATE_CURRENT, a second
        // call for the same game replaces the first call's extras.
        normalIntent.setType(String.valueOf(gameId));

        actionIntent = PendingIntent.getService(context, 0, normalIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * 下载通知对象；Android 8.0起通知须属于一个通知渠道
     */
    public static Notification newNotification(Context context) {
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel is created only when the lookup finds none, so later calls reuse the
            // first low-importance channel.
            if (manager.getNotificationChannel(CHANNEL_ID) == null) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "下载",
                        NotificationManager.IMPORTANCE_LOW));
            }
            return new Notification.Builder(context, CHANNEL_ID).build();
        }
        // Before API 26 a bare Notification is returned for the caller to fill in.
        return new Notification();
    }

}
