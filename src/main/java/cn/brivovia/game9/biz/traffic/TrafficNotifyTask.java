/*
 * Shows a toast with one game's Wi-Fi and mobile traffic from the record passed in at
 * construction. Clicking the toast opens the my-games page through LaunchClickListener.
 */
package cn.brivovia.game9.biz.traffic;

import cn.brivovia.game9.biz.util.NetworkMonitorToast;
import cn.brivovia.game9.model.pojo.InstalledGameInfo;
import cn.brivovia.game9.model.pojo.NetworkMonitorApp;

class TrafficNotifyTask implements Runnable {

    final TrafficMonitor owner;

    final String pkgName;

    final NetworkMonitorApp trafficRecord;

    TrafficNotifyTask(TrafficMonitor owner, String pkgName, NetworkMonitorApp trafficRecord) {
        this.owner = owner;
        this.pkgName = pkgName;
        this.trafficRecord = trafficRecord;
    }

    @Override
    public void run() {
        String gameName = this.pkgName;

        InstalledGameInfo igInfo = owner.app.getDownloadManager().getInstalledGame(this.pkgName);
        if (igInfo != null) {
            // Games with a positive gameId use the stored game name, others the package label; an
            // unknown package shows its package name.
            gameName = igInfo.gameId > 0 ? igInfo.gameName : igInfo.loadLabel(owner.app.getPackageManager(), this.pkgName);
        }

        // formatTraffic takes kilobytes, the unit that TrafficMonitor accumulates.
        NetworkMonitorToast.show(gameName, TrafficMonitor.formatTraffic(this.trafficRecord.wifi).toString(), TrafficMonitor.formatTraffic(this.trafficRecord.gprs).toString(), new LaunchClickListener(this));
    }
}
