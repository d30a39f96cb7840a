package cn.brivovia.game9.activity;

import cn.brivovia.game9.biz.base.ui.MessageBoxListener;
import cn.brivovia.game9.model.pojo.DownloadRecord;
import cn.brivovia.game9.module.download.DownloadManager2;

class DeleteRecordListener implements MessageBoxListener
{
    final DialogManager dialogManager;
    final DownloadRecord record;

    @Override
    public void onFirstButtonClick(boolean flag)
    {
    }


    @Override
    public void onSecondButtonClick(boolean flag)
    {
       // Only the second button (confirm) deletes, passing false as the flag. The first button only closes.
       DownloadManager2.deleteRecord(record, false);
    }

    DeleteRecordListener(DialogManager manager, DownloadRecord downloadrecord)
    {
        dialogManager = manager;
        record = downloadrecord;
    }
}
