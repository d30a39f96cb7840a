/*
 * Measures a downloaded game's network traffic from launch to exit, split into Wi-Fi and mobile
 * totals in KB, and stores each session. AppLaunchObserver calls writeTrafficData for the app left
 * and onPackageLaunched for the app entered. Network-change messages from the event center take a
 * sample first, so traffic used so far is charged to the old network type. Only one
 * NetworkMonitorApp record is open at a time; writing it inserts it through the DAO, sends it to
 * the back process and clears it.
 */
package cn.brivovia.game9.biz.traffic;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.base.launch.AppLaunchListener;
import cn.brivovia.game9.biz.util.GameUtil;
import cn.brivovia.game9.biz.util.PackageUtil;
import cn.brivovia.game9.lib.net.NetworkMonitor;
import cn.brivovia.game9.lib.net.NetworkState;
import cn.brivovia.game9.model.db.ServiceLocator;
import cn.brivovia.game9.model.db.NetworkMonitorAppDao;
import cn.brivovia.game9.model.pojo.NetworkMonitorApp;
import cn.brivovia.game9.module.message.EventType;
import cn.brivovia.game9.module.message.Message2;
import cn.brivovia.game9.module.message.MessageListener;
import cn.brivovia.game9.module.ipc.BackProcMessenger;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.system.service.PushHelper;

public class TrafficMonitor implements MessageListener {
    /**
     * Network type when the current session started.
     */
    private NetworkState prevNetworkState = null;

    /**
     * Network type when the session ended; null while a session runs.
     */
    private NetworkState lastNetworkState = null;

    /**
     * Set when the network switched to a mobile type during the session.
     */
    private boolean networkChanged = false;

    /**
     * Linux uid of the tracked package, or -1 when it could not be resolved.
     */
    private int uid;

    /**
     * Cumulative counter, in KB, at the point traffic was last charged; endCount minus this is
     * what the next sample adds.
     */
    private long startCount;

    private long endCount;

    /**
     * Network type that new traffic is charged to; switched after each change message.
     */
    private NetworkState networkState;

    private TrafficReader trafficReader;

    /**
     * Open session; null when no downloaded game is tracked.
     */
    private NetworkMonitorApp trafficRecord;

    private AppLaunchListener launchListener;

    final BrivoViaClientApplication app;

    /**
     * Registers for NETWORK_STATE_CHANGED at once, so messages can arrive before startMonitor is
     * called.
     */
    public TrafficMonitor() {
        this.trafficReader = new TrafficReader();
        this.app = BrivoViaClientApplication.getInstance();
        this.app.getEventCenter().addListener(EventType.NETWORK_STATE_CHANGED, this);
    }

    /**
     * The observer is built once and reused, but init and PushHelper registration run on each
     * call.
     */
    public void startMonitor() {
        if (this.launchListener == null) {
            this.launchListener = new AppLaunchObserver(this);
            this.launchListener.setPackageWhitelist(PackageUtil.getSystemPackageWhitelist());
        }
        this.launchListener.init();

        PushHelper.addAppLaunchListener(this.launchListener);
    }

    /**
     * Only downloaded games open a session. Counters are reset and a first sample is taken, which
     * just sets the baseline and charges nothing.
     */
    final void onPackageLaunched(String pkgName) {
        if (this.app.getDownloadManager().isDownloadedGame(pkgName)) {
            this.startCount = 0;
            this.endCount = 0;
            this.uid = -1;
            this.networkState = NetworkMonitor.getNetworkType();
            this.prevNetworkState = this.networkState;
            this.lastNetworkState = null;
            this.networkChanged = false;
            this.trafficRecord = new NetworkMonitorApp(pkgName);
            this.countTrafficData(pkgName);
        }

    }

    /**
     * Closes the open session; does nothing if pkgName is not a downloaded game or no session is
     * open.
     */
    final void writeTrafficData(String pkgName, String sourceTag) {
        if (!this.app.getDownloadManager().isDownloadedGame(pkgName) || this.trafficRecord == null) {
            return;
        }

        this.lastNetworkState = NetworkMonitor.getNetworkType();

        // A final sample charges traffic since the previous one before endTime is stamped.
        this.countTrafficData(pkgName);
        this.trafficRecord.endTime = System.currentTimeMillis();
        Logger.debug("MyGame#NetworkMonitor writeTrafficData#PackageName: " + pkgName + " WIFI: " + this.trafficRecord.wifi + " 2G/3G: " + this.trafficRecord.gprs + "", new Object[0]);
        Logger.debug("MyGame#NetworkMonitor writeTrafficData#PackageName: " + pkgName + " startTime: " + this.trafficRecord.startTime + " endTime: " + this.trafficRecord.endTime + " interval: " + (this.trafficRecord.endTime - this.trafficRecord.startTime) + "", new Object[0]);

        NetworkMonitorAppDao dao = (NetworkMonitorAppDao) ServiceLocator.get(NetworkMonitorAppDao.class);

        dao.insert(this.trafficRecord);

        Bundle bundle = new Bundle();
        bundle.putString("pkgName", this.trafficRecord.pkgName);
        bundle.putLong("wifi", this.trafficRecord.wifi);
        bundle.putLong("gprs", this.trafficRecord.gprs);
        bundle.putLong("startTime", this.trafficRecord.startTime);
        bundle.putLong("endTime", this.trafficRecord.endTime);
        // The same values go to the back process, with the enum ordinal as the message code.
        BackProcMessenger.sendMessage(EventType.NETWORK_MONITOR_USE_TRAFFIC_DATA.ordinal(), bundle);
        GameUtil.savePlayGameSort(this.trafficRecord.pkgName, this.trafficRecord.endTime, true);

        NetworkMonitorApp record = this.trafficRecord;
        // the outcome of this check is not acted on
        if (!this.networkChanged && (this.lastNetworkState == null || !this.lastNetworkState.isMobileNetwork())
                && this.prevNetworkState != null && this.prevNetworkState.isMobileNetwork()) {
        }
        // Clearing the record closes the session, so a second exit event writes nothing.
        this.trafficRecord = null;
    }

    /**
     * Samples the uid's cumulative counter and adds the growth since the last charge to the bucket
     * for networkState.
     */
    public void countTrafficData(String pkgName) {
        if (!this.app.getDownloadManager().isDownloadedGame(pkgName)) {
            return;
        }
        long trc = 0;
        PackageManager pkgManager = this.app.getPackageManager();

        try {
            // GET_ACTIVITIES is only a lookup flag; just the uid is used. A failed lookup, such as
            // for an uninstalled package, leaves uid -1 and skips sampling.
            this.uid = pkgManager.getApplicationInfo(pkgName, PackageManager.GET_ACTIVITIES).uid;
        } catch (Exception e) {
            this.uid = -1;
            Logger.error(e);
        }
        if (this.uid >= 0) {
            // on API 18 the per-uid TCP counters are read from /proc/uid_stat
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
                trc = this.trafficReader.getTcpKb(this.uid);
            } else {
                trc = this.trafficReader.getRxKb(this.uid) + this.trafficReader.getTxKb(this.uid);
            }
            // Zero means no baseline yet. E.g. with startCount 500 and a sample of 620, startCount
            // stays 500, endCount becomes 620 and 120 KB is charged.
            if (this.startCount == 0 || this.startCount < this.endCount) {
                this.startCount = trc;
            }
            this.endCount = trc;
            trc = this.endCount - this.startCount;

            Logger.debug("MyGame#NetworkMonitor countTrafficData: PackageName: " + pkgName + " NetworkState: " + this.networkState
                    + " startCount: " + this.startCount + " endCount: " + endCount + " trafficCount: " + trc, new Object[0]);
            if (trc > 0) {
                // Types other than the four listed add nothing, but the baseline still moves past
                // that traffic.
                switch (networkState) {
                    case WIFI:
                        this.trafficRecord.wifi += trc;
                        break;
                    case NET_2G:
                    case NET_3G:
                    case NET_2G_WAP:
                        this.trafficRecord.gprs += trc;
                        break;
                }
                this.startCount = this.endCount;
            }
        }
    }

    /**
     * Input is in KB. Above 1048576 it prints gigabytes and above 1024 megabytes, both to one
     * decimal in the default locale; otherwise whole KB. E.g. 1536 gives "1.5 M" and 1024 gives
     * "1024 K".
     */
    public static StringBuilder formatTraffic(long trafficData) {
        StringBuilder stringBuilder = new StringBuilder();
        if (trafficData > 1048576) {
            stringBuilder.append(String.format("%.1f", trafficData / 1048576d) + " G");
        } else if (trafficData > 1024) {
            stringBuilder.append(String.format("%.1f", trafficData / 1024d) + " M");
        } else {
            stringBuilder.append(String.valueOf(trafficData) + " K");
        }
        return stringBuilder;
    }

    /**
     * The payload is the NetworkState ordinal.
     */
    @Override
    public void onMessage(Message2 message2) {
        switch (message2.type) {
            case NETWORK_STATE_CHANGED: {
                NetworkState currentNetworkState = null;
                int netStateIndex = (Integer) message2.payload;
                currentNetworkState = NetworkState.values()[netStateIndex];
                if (this.trafficRecord != null) {
                    // Sampling before networkState changes charges the traffic so far to the
                    // network it was used on.
                    this.countTrafficData(this.trafficRecord.pkgName);
                    if (currentNetworkState != null && currentNetworkState.isMobileNetwork()) {
                        this.networkChanged = true;
                    }
                }
                this.networkState = currentNetworkState;
                break;
            }
            default: {
                break;
            }
        }
    }

}
