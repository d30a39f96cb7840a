package cn.brivovia.game9.system.service;

import cn.brivovia.game9.model.pojo.DownloadRecord;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 整理下载队列：去掉已全部完成的组，没有正在下载的组时开始下一个等待中的游戏。
 */
final class SyncDownloadsTask implements Runnable {
    final DownloadService service;

    SyncDownloadsTask(DownloadService service) {
        this.service = service;
    }

    @Override
    public void run() {
        for (Iterator<Map.Entry<String, List<DownloadRecord>>> it = service.recordGroups.entrySet().iterator(); it.hasNext(); ) {
            List<DownloadRecord> group = it.next().getValue();
            boolean done = true;
            for (int i = 0; i < group.size(); i++) {
                if (group.get(i).downloadState != 3) {
                    done = false;
                    break;
                }
            }
            if (done) {
                it.remove();
            }
        }
        while (service.recordGroups.isEmpty() && !service.waitingKeys.isEmpty()) {
            String key = service.waitingKeys.poll();
            List<DownloadRecord> group = service.queuedGroups.remove(key);
            if (group == null) {
                continue;
            }
            for (DownloadRecord record : new ArrayList<DownloadRecord>(group)) {
                service.addDownloadRecord(record);
            }
        }
    }
}
