package cn.brivovia.game9.system.service;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import cn.brivovia.game9.api.request.ApiClient;
import cn.brivovia.game9.api.request.DownloadListener;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.util.GameUtil;
import cn.brivovia.game9.biz.util.NavigationUtil;
import cn.brivovia.game9.module.log.Logger;

import java.io.File;

/**
 * UpgradeService's download of the new client APK to the upgrade dir, with its percentage in the
 * service's notification (at most once a second); when done the notification goes, the system
 * installer starts and the service stops.
 */
class UpgradeTask extends AsyncTask<String, Integer, Boolean> implements DownloadListener {
    final UpgradeService service;
    private File apkFile;

    UpgradeTask(UpgradeService service) {
        this.service = service;
    }

    @Override
    protected Boolean doInBackground(String... urls) {
        try {
            apkFile = new File(GameUtil.getUpgradeDir(service), "_upgrade.apk");
            return ApiClient.downloadToFile(urls[0], apkFile, this);
        } catch (Exception e) {
            Logger.error(e);
            return false;
        }
    }

    @Override
    public void onProgress(long downloadedBytes, long totalBytes) {
        long now = System.currentTimeMillis();
        if (totalBytes > 0 && now - service.updateTime >= 1000) {
            service.updateTime = now;
            publishProgress((int) (100 * downloadedBytes / totalBytes));
        }
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onError(Exception e) {
        Logger.warn(e);
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        service.notificationView.progressVisibility = View.VISIBLE;
        service.notificationView.progress = progress[0];
        service.notificationView.text1 = progress[0] + "%";
        service.notification.contentView = service.notificationView.buildView();
        BrivoViaClientApplication.getInstance().getNotificationManager().notify(0, service.notification);
    }

    @Override
    protected void onPostExecute(Boolean success) {
        BrivoViaClientApplication.getInstance().getNotificationManager().cancel(0);
        if (success) {
            try {
                NavigationUtil.installApk(service, apkFile.getAbsolutePath());
            } catch (Exception e) {
                Logger.error(e);
            }
        } else {
            Toast.makeText(service, "下载失败.", Toast.LENGTH_SHORT).show();
        }
        service.stopSelf();
    }
}
