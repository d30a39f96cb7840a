/*
 * Keeps track of which local image files exist so web pages can be answered from disk.
 * downloadedPaths serves as a set of finished files (every value put here is an empty string), and
 * pendingPaths maps each target being downloaded to its url. The constructor seeds downloadedPaths
 * from the web image directory and watches that directory; getCachedPath, download and
 * downloadFile then read and update both maps.
 */
package cn.brivovia.game9.module.download;

import android.os.FileObserver;

import cn.brivovia.game9.api.bridge.BrivoViaClientJSBridge;
import cn.brivovia.game9.api.bridge.JsBridgeDispatcher;
import cn.brivovia.game9.api.request.ApiClient;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.base.browser.BrowserTab;
import cn.brivovia.game9.biz.util.GameUtil;
import cn.brivovia.game9.module.log.Logger;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * 网页图片和分享缩略图的下载与缓存记录；CacheDirWatcher 在缓存目录中的文件被删除时同步记录
 */
public class ImageDownloadManager {
    final Map downloadedPaths = new ConcurrentHashMap();
    final Map pendingPaths = new ConcurrentHashMap();
    private final CacheDirWatcher watcher;

    public ImageDownloadManager() {
        File dir = GameUtil.getWebImageDir(BrivoViaClientApplication.getInstance());
        String[] names = dir.list();
        for (int i = 0; names != null && i < names.length; i++) {
            downloadedPaths.put(dir.getAbsolutePath() + "/" + names[i], "");
        }
        // The watcher is held in a field and started once here, so deletions in the directory are
        // reported while this manager exists.
        watcher = new CacheDirWatcher(this, dir.getAbsolutePath(), FileObserver.DELETE | FileObserver.DELETE_SELF);
        watcher.startWatching();
    }

    /**
     * @return 已下载时为该路径，否则为""
     */
    public String getCachedPath(String path) {
        if (downloadedPaths.containsKey(path)) {
            return path;
        }
        // An existing file not yet recorded is added to the map, so the next lookup for it skips
        // the disk check.
        if (new File(path).exists()) {
            downloadedPaths.put(path, "");
            return path;
        }
        return "";
    }

    /**
     * 网页保存图片：已下载的直接回调，下载中的不重复下载，否则下载到临时文件后由ImageDownloadCallback放到targetPath并回调网页
     */
    public void download(String url, String targetPath, BrowserTab tab, String callbackId) {
        // Both checks are needed: a path still recorded whose file is gone falls through and is
        // downloaded again.
        if (downloadedPaths.containsKey(targetPath) && new File(targetPath).exists()) {
            try {
                JSONObject data = new JSONObject();
                data.put("path", "file://" + targetPath);
                JsBridgeDispatcher.sendCallback(tab, callbackId, BrivoViaClientJSBridge.genCallbackJson(true, "", data));
            } catch (Exception e) {
                Logger.warn(e);
            }
            return;
        }
        // A second request for a target already in flight returns without any callback of its own.
        if (pendingPaths.containsKey(targetPath)) {
            return;
        }
        pendingPaths.put(targetPath, url);
        // Writing to targetPath + ".tmp" keeps a partial file off targetPath, which getCachedPath
        // would accept on exists() alone.
        File tempFile = new File(targetPath + ".tmp");
        ImageDownloadCallback callback = new ImageDownloadCallback(this, url, tempFile, targetPath, tab, callbackId);
        ApiClient.downloadToFile(url, tempFile, callback);
        if (pendingPaths.containsKey(targetPath)) {
            callback.onError(null);
        }
    }

    /**
     * 在当前线程中把url下载到localPath
     */
    public boolean downloadFile(String url, String localPath) {
        File file = new File(localPath);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        boolean success = ApiClient.downloadToFile(url, file, null);
        // A failed download's file is deleted so getCachedPath, which accepts any existing file,
        // never reports it.
        if (success) {
            downloadedPaths.put(localPath, "");
        } else {
            file.delete();
        }
        return success;
    }
}
