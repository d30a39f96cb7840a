/*
 * Turns foreground-app switch events into traffic sessions. Each switch closes and stores the
 * session of the app left, then opens one for the app entered.
 */
package cn.brivovia.game9.biz.traffic;

import cn.brivovia.game9.biz.base.launch.AppLaunchListener;
import cn.brivovia.game9.module.log.Logger;

public class AppLaunchObserver extends AppLaunchListener {

    final TrafficMonitor monitor;

    public AppLaunchObserver(TrafficMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void onLaunchChanged(String curPackageName, String prePackageName, String aSourceTag) {
        Logger.debug("MyGame#NetworkMonitor onLaunchChanged#aCurPackageName: "
                + curPackageName + " aPrePackageName: " + prePackageName, new Object[0]);
        // Writing must come first, because onPackageLaunched replaces the monitor's single open
        // record; reversed, the new session would be written at once and cleared.
        this.monitor.writeTrafficData(prePackageName, aSourceTag);
        this.monitor.onPackageLaunched(curPackageName);
    }

    @Override
    public void onTrafficUpdate(String curPackageName, long upBytes, long downBytes) {
    }
}
