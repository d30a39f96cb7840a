package cn.brivovia.game9.system.service;

import cn.brivovia.game9.biz.util.GameUtil;
import cn.brivovia.game9.model.pojo.DownloadRecord;

import java.util.List;

/**
 * 取消一个游戏的下载。
 */
final class CancelDownloadTask implements Runnable {
    final DownloadService service;
    final int gameId;
    final String pkgName;

    CancelDownloadTask(DownloadService service, int gameId, String pkgName) {
        this.service = service;
        this.gameId = gameId;
        this.pkgName = pkgName;
    }

    @Override
    public void run() {
        String key = GameUtil.joinIdAndText(gameId, pkgName);
        DownloadRecord record = null;
        List<DownloadRecord> group = service.recordGroups.get(key);
        if (group == null) {
            group = service.queuedGroups.get(key);
        }
        if (group != null && !group.isEmpty()) {
            record = group.get(0);
        } else {
            record = service.downloadDao.queryRecord(gameId, pkgName);
        }
        if (record != null) {
            service.cancelRecord(record);
        }
    }
}
