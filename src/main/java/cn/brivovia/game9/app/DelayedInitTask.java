/*
 * Runs the delayed part of application startup. Under prefsLock it sets the same ready flag and
 * BufferPool as AppInitTask, chooses between a quick-download scan and a recommend request, and
 * runs the sync, unzip and version steps. After the lock it runs the root, cleanup, download and
 * error steps, stores the activity id, sends both combine requests and the config request, and may
 * schedule LaunchStatsTask.
 */
package cn.brivovia.game9.app;

import android.content.SharedPreferences;

import cn.brivovia.game9.R;
import cn.brivovia.game9.biz.pullup.QuickDownloadManager;
import cn.brivovia.game9.config.PrefKeys;
import cn.brivovia.game9.lib.thread.ThreadPools;
import cn.brivovia.game9.lib.util.IoUtils;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.module.cache.BufferPool;
import cn.brivovia.game9.net.request.RequestFactory;

class DelayedInitTask implements Runnable {
    final BrivoViaClientApplication app;

    DelayedInitTask(BrivoViaClientApplication brivoViaClientApplication) {
        this.app = brivoViaClientApplication;
    }

    @Override
    public void run() {
        synchronized (BrivoViaClientApplication.prefsLock) {
            this.app.ready = true;
            this.app.statDispatcher = new BufferPool(102400);
            this.app.statDispatcher.init();
            // The is_start_task string resource picks the branch: any value other than "true"
            // (case ignored) requests recommend data instead of scanning. Both branches set
            // appStarted.
            if ("true".equalsIgnoreCase(this.app.getString(R.string.is_start_task))) {
                Logger.log("%s scan quick download file", "App#");
                if (QuickDownloadManager.getInstance().scanDownloadDirs()) {
                    this.app.getPrefs().edit().putBoolean("recommend_is_showed", true).commit();
                }
                this.app.appStarted = true;
            } else {
                this.app.requestRecommendData();
                this.app.appStarted = true;
            }
            this.app.syncDownloadRecords();
            this.app.unzipBuiltinHtml();
            this.app.startDelayedInit();
            this.app.checkVersionUpgrade();
        }
        this.app.checkRootState();
        this.app.cleanOldDownloads();
        this.app.startDownloadService();
        this.app.dispatchError(this.app.errorHandler);
        SharedPreferences prefs = this.app.getPrefs();
        int activityId = 0;
        try {
            // A non-numeric activity_id leaves activityId at 0, so, as with a literal 0, nothing
            // is written and any stored value stays.
            activityId = Integer.parseInt(this.app.getResources().getString(R.string.activity_id));
        } catch (Exception e) {
            Logger.log(e);
        }
        if (activityId != 0) {
            prefs.edit().putInt(PrefKeys.activityId, activityId).commit();
        }
        this.app.getRequestSender().execute(RequestFactory.createCombineTimedRequest(System.nanoTime()), this.app);
        this.app.getRequestSender().execute(RequestFactory.createCombineDefaultRequest(), null);
        this.app.requestConfig();
        this.app.runLaunchChecks();
        // An absent pref_last_launch_time reads as 0. When isOlderThanOneDay returns true, the
        // launch-time request is sent 3000 ms later through ThreadPools.
        if (IoUtils.isOlderThanOneDay(BrivoViaClientApplication.getInstance().getPrefs().getLong("pref_last_launch_time", 0))) {
            ThreadPools.schedule(3000L, new LaunchStatsTask(this));
        }
    }
}
