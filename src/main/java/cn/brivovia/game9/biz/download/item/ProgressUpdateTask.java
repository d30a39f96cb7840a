/*
 * Runnable posted by ListItemUpdater.updateItem for download events; it sets one visible row's bar
 * and percent text from the event's byte counts.
 */
package cn.brivovia.game9.biz.download.item;

import cn.brivovia.game9.lib.util.IoUtils;
import cn.brivovia.game9.model.pojo.DownloadEventData;

final class ProgressUpdateTask implements Runnable {
    final DownloadEventData edata;
    final DownloadViewHolder itemHolder;

    ProgressUpdateTask(DownloadEventData pdata, DownloadViewHolder pholder) {
        edata = pdata;
        itemHolder = pholder;
    }

    @Override
    public void run() {
        // A zero file length leaves progress at 0 instead of dividing. The text is skipped when
        // the holder has no percent view, but the bar is always set.
        double progress = 0;
        if (edata.fileLength > 0)
            progress = IoUtils.calculatePercent(edata.downloadedBytes, edata.fileLength);
        itemHolder.progressBar.setProgress((int) progress);
        if (itemHolder.hintText != null)
            itemHolder.hintText.setText(IoUtils.formatPercent(progress));
    }
}
