/*
 * Downloads an app upgrade in the background. onCreate posts a notification with id 0 whose view
 * comes from NotificationBuilder, and the first start that carries an appUrl extra runs
 * UpgradeTask with that URL. Later starts only show a toast, and a start without appUrl shows an
 * error toast and stops the service.
 */
package cn.brivovia.game9.system.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import cn.brivovia.game9.R;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.module.download.NotificationBuilder;

public class UpgradeService extends Service {

    private boolean downloadStarted;
    Notification notification;
    NotificationBuilder notificationView;
    long updateTime;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.info("%s Service onCreate", "Upgrade#");
        this.notification = new Notification();
        this.notification.icon = R.drawable.notification_icon;
        this.notification.tickerText = "开始下载";
        this.notification.contentIntent = BrivoViaClientApplication.getInstance().getDownloadPendingIntent();
        this.notificationView = new NotificationBuilder(BrivoViaClientApplication.getInstance());
        this.notificationView.title = getString(R.string.launch_name);
        this.notification.contentView = this.notificationView.buildView();
        BrivoViaClientApplication.getInstance().getNotificationManager().notify(0, this.notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int id) {
        // downloadStarted is set before the URL is checked, so once a start has been handled every
        // later start on this instance only shows the toast.
        if (this.downloadStarted)
            Toast.makeText(this, "已启动后台下载, 请稍候.", Toast.LENGTH_SHORT).show();
        else {
            this.downloadStarted = true;
            String appUrl = intent.getStringExtra("appUrl");
            if (appUrl == null) {
                Toast.makeText(this, "更新地址出错.", Toast.LENGTH_SHORT).show();
                stopSelf();
            } else {
                new UpgradeTask(this).execute(new String[]{appUrl});
            }
        }
        // START_REDELIVER_INTENT makes the system restart the service with the last intent if its
        // process is killed.
        return START_REDELIVER_INTENT;
    }
}
