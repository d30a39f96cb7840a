/*
 * Recovery actions that act only when DownloadService.instance is set and otherwise return without
 * doing anything. Both enqueue records directly on the service.
 */
package cn.brivovia.game9.module.download;

import cn.brivovia.game9.model.pojo.DownloadRecord;
import cn.brivovia.game9.system.service.DownloadService;

import java.util.Iterator;
import java.util.List;

/**
 * DownloadService一侧的恢复操作
 */
public class DownloadHelper {

    /**
     * 回到WIFI时恢复因离开WIFI而停止（状态9）的下载
     */
    public static void checkTasks() {
        DownloadService service = DownloadService.instance;
        if (service == null) {
            return;
        }
        for (Iterator it = DownloadManager2.getDao().loadRecords().values().iterator(); it.hasNext(); ) {
            DownloadRecord record = (DownloadRecord) it.next();
            if (record.downloadState == DownloadRecord.STATE_STOP) {
                // Passes true as the second enqueue argument, unlike the button action, which
                // passes false.
                service.enqueue(record, true);
            }
        }
    }

    /**
     * 通知栏按钮：继续暂停的下载、重试失败的下载
     */
    public static void handleButtonAction(int gameId, String pkgName) {
        DownloadService service = DownloadService.instance;
        if (service == null) {
            return;
        }
        // Every unfinished record of the game is enqueued again, app record first, so data
        // packages resume along with the installer package.
        List records = DownloadManager2.getGameRecords(gameId, pkgName);
        for (int i = 0; i < records.size(); i++) {
            DownloadRecord record = (DownloadRecord) records.get(i);
            if (record.downloadState != DownloadRecord.STATE_COMPLETE) {
                service.enqueue(record, false);
            }
        }
    }
}
