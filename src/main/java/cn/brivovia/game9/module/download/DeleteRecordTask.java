/*
 * Background job that deletes a download record's files, then the record itself, and then reports
 * completion. In the main process it posts through the event center; in any other process it sends
 * the event to the main process through BackProcMessenger.
 */
package cn.brivovia.game9.module.download;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.model.pojo.DownloadRecord;
import cn.brivovia.game9.module.message.EventType;
import cn.brivovia.game9.module.ipc.BackProcMessenger;

/**
 * 删除下载记录
 * <br/>
 */
final class DeleteRecordTask implements Runnable {
    final DownloadRecord record;
    final boolean deleteFile;

    DeleteRecordTask(DownloadRecord record, boolean deleteFile) {
        this.record = record;
        this.deleteFile = deleteFile;
    }

    @Override
    public void run() {
        // 删除已下载的文件
        DownloadManager2.removeRecordFiles(record);
        // 删除下载记录
        DownloadManager2.removeRecord(record, deleteFile);
        // 通知UI更新
        if (BrivoViaClientApplication.getInstance().isMainProcess()) {
            BrivoViaClientApplication.getInstance().getEventCenter().post(EventType.DELETE_DOWNLOAD_RECORD_COMPLETE, record, 3);
        } else {
            // The event travels as its ordinal, so both processes must share the same EventType
            // ordering.
            BackProcMessenger.send(EventType.DELETE_DOWNLOAD_RECORD_COMPLETE.ordinal(), record);
        }
    }
}
