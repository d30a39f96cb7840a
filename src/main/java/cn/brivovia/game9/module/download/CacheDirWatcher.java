/*
 * Keeps the owning image manager's downloadedPaths map in step with one watched directory.
 * Deleting a file drops its entry. Deleting the directory itself empties the map, and watching
 * then restarts.
 */
package cn.brivovia.game9.module.download;

import android.os.FileObserver;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.util.GameUtil;

/**
 * 监视文件的删除动作以同步已下载记录表
 * <br/>
 */
class CacheDirWatcher extends FileObserver {
    final ImageDownloadManager owner;
    private String dirPath;

    public CacheDirWatcher(ImageDownloadManager manager, String path, int mask) {
        super(path, mask);
        owner = manager;
        dirPath = path;
    }

    @Override
    public void onEvent(int event, String path) {
        // Events are compared exactly, so a value that carries extra flag bits besides DELETE or
        // DELETE_SELF matches neither branch and is ignored.
        if (event == FileObserver.DELETE) {
            // The key is directory plus "/" plus file name, so only an entry stored under that
            // exact string is removed.
            owner.downloadedPaths.remove(dirPath + "/" + path);
        } else if (event == FileObserver.DELETE_SELF) {
            owner.downloadedPaths.clear();
            stopWatching();
            GameUtil.getWebImageDir(BrivoViaClientApplication.getInstance());
            // 重新开始监视目录
            startWatching();
        }
    }
}
