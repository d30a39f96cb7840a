package cn.brivovia.game9.system.service;

import java.util.HashMap;
import java.util.Map;

/**
 * 暂停全部下载和等待中的游戏；isInWifi 为网络离开WIFI时的暂停（状态9，回到WIFI后恢复）。
 */
final class PauseAllTask implements Runnable {
    final DownloadService service;
    final boolean isExit;
    final boolean isInWifi;

    PauseAllTask(DownloadService service, boolean isExit, boolean isInWifi) {
        this.service = service;
        this.isExit = isExit;
        this.isInWifi = isInWifi;
    }

    @Override
    public void run() {
        Map groups = new HashMap(service.recordGroups);
        service.recordGroups.clear();
        groups.putAll(service.queuedGroups);
        service.queuedGroups.clear();
        service.waitingKeys.clear();
        service.pauseGroups(groups, isExit, isInWifi);
    }
}
