package cn.brivovia.game9.system.service;

import cn.brivovia.game9.biz.util.GameUtil;
import cn.brivovia.game9.model.pojo.DownloadRecord;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 暂停一个正在下载或等待中的游戏（通知栏的下载按钮、界面上的暂停）。
 */
final class DownloadGameTask implements Runnable {
    final DownloadService service;
    final int gameId;
    final String pkgName;
    final boolean statistical;

    DownloadGameTask(DownloadService service, int gameId, String pkgName, boolean statistical) {
        this.service = service;
        this.gameId = gameId;
        this.pkgName = pkgName;
        this.statistical = statistical;
    }

    @Override
    public void run() {
        String key = GameUtil.joinIdAndText(gameId, pkgName);
        List<DownloadRecord> group = service.recordGroups.remove(key);
        if (group == null) {
            service.waitingKeys.remove(key);
            group = service.queuedGroups.remove(key);
        }
        if (group != null) {
            Map<String, List<DownloadRecord>> groups = new HashMap<String, List<DownloadRecord>>();
            groups.put(key, group);
            service.pauseGroups(groups, false, false);
            service.syncDownloads();
        }
    }
}
