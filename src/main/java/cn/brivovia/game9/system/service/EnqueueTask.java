package cn.brivovia.game9.system.service;

import cn.brivovia.game9.biz.util.GameUtil;
import cn.brivovia.game9.model.pojo.DownloadRecord;

/**
 * 把一条下载记录放入下载队列：所属游戏正在下载时并入该组；
 * addQueue 且有别的游戏在下载时排队等待；否则立即开始。
 */
final class EnqueueTask implements Runnable {
    final DownloadService service;
    final DownloadRecord record;
    final boolean addQueue;

    EnqueueTask(DownloadService service, DownloadRecord record, boolean addQueue) {
        this.service = service;
        this.record = record;
        this.addQueue = addQueue;
    }

    @Override
    public void run() {
        if (record == null) {
            return;
        }
        String key = GameUtil.joinIdAndText(record.gameId, record.pkgName);
        if (service.recordGroups.containsKey(key)) {
            service.addDownloadRecord(record);
        } else if (service.queuedGroups.containsKey(key)
                || (addQueue && !service.recordGroups.isEmpty())) {
            service.markWaiting(key, record);
        } else {
            service.addDownloadRecord(record);
        }
    }
}
