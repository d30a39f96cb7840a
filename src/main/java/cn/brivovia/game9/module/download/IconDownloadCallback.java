/*
 * Download listener for an app icon. On completion it copies the file at iconPath to the record's
 * icon destination and posts an icon-downloaded event that carries the record. Progress is ignored
 * and errors are only logged, so a failure copies nothing and posts no event.
 */
package cn.brivovia.game9.module.download;

import cn.brivovia.game9.api.request.DownloadListener;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.lib.util.IoUtils;
import cn.brivovia.game9.model.pojo.DownloadRecord;
import cn.brivovia.game9.module.message.EventType;
import cn.brivovia.game9.module.log.Logger;

/**
 * 应用图标下载成功的处理
 * <br/>
 */
class IconDownloadCallback implements DownloadListener {

    private DownloadRecord record;
    private String iconPath;

    public IconDownloadCallback(DownloadRecord record, String iconPath) {
        this.record = record;
        this.iconPath = iconPath;
    }

    @Override
    public void onProgress(long arg0, long arg1) {

    }

    @Override
    public void onComplete() {
        IoUtils.copyFile(iconPath, record.appIconDestPath);
        BrivoViaClientApplication.getInstance().getEventCenter().post(EventType.DOWNLOAD_EVENT_ICON_DOWNLOADED, record, 1);
    }

    @Override
    public void onError(Exception e) {
        Logger.error(e);
    }

}
