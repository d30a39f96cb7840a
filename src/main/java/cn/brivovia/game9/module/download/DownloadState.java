/*
 * Returns true when IoUtils.isServiceRunning, checked by the service's class name, finds no
 * DownloadService running.
 */
package cn.brivovia.game9.module.download;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.lib.util.IoUtils;
import cn.brivovia.game9.system.service.DownloadService;

/**
 * 下载状态是否需要复位
 */
public class DownloadState {
    /**
     * DownloadService未运行时，数据库中"下载中"的记录是上次进程结束时留下的，需要复位为暂停
     */
    public static boolean needsReset() {
        return !IoUtils.isServiceRunning(BrivoViaClientApplication.getInstance(), DownloadService.class.getName());
    }
}
