package cn.brivovia.game9.module.download;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.brivovia.game9.api.bridge.JsBridgeDispatcher;
import cn.brivovia.game9.api.bridge.BrivoViaClientJSBridge;
import cn.brivovia.game9.api.request.DownloadListener;
import cn.brivovia.game9.biz.base.browser.BrowserTab;
import cn.brivovia.game9.lib.util.IoUtils;
import cn.brivovia.game9.module.log.Logger;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;

/**
 * 图片下载成功的处理
 * <br/>
 */
class ImageDownloadCallback implements DownloadListener {
    final ImageDownloadManager owner;
    private String name;
    private File tempFile;
    private String targetPath;
    private BrowserTab browserTab;
    private String callbackId;

    public ImageDownloadCallback(ImageDownloadManager manager, String name, File tempFile, String targetPath, BrowserTab tab, String callbackId) {
        owner = manager;
        this.name = name;
        this.tempFile = tempFile;
        this.targetPath = targetPath;
        this.browserTab = tab;
        this.callbackId = callbackId;
        Logger.info("", name, targetPath);
    }

    @Override
    public void onProgress(long curr, long total) {
    }

    @Override
    public void onComplete() {
        // A target ending in .gif, in any letter case, is re-encoded: the temp file is decoded and
        // written to that path as a still PNG image.
        if (targetPath.toLowerCase().endsWith(".gif")) {
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(targetPath);
                Bitmap bitmap = BitmapFactory.decodeFile(tempFile.getAbsolutePath());
                // PNG is lossless, so the quality argument 0 is ignored by the encoder.
                bitmap.compress(Bitmap.CompressFormat.PNG, 0, fos);
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                // The temp file is deleted only on this re-encode path.
                new File(tempFile.getAbsolutePath()).delete();
            } catch (Exception e) {
                // When decoding fails, decodeFile returns null and compress throws, so the raw
                // temp file is copied instead.
                IoUtils.copyFile(tempFile.getAbsolutePath(), targetPath);
            } finally {
                if (fos != null) {
                    cn.brivovia.game9.lib.io.IoUtils.closeQuietly(fos);
                }
            }
        } else {
            IoUtils.copyFile(tempFile.getAbsolutePath(), targetPath);
        }
        // The path moves from pending to downloaded before the page is notified.
        owner.downloadedPaths.put(targetPath, "");
        owner.pendingPaths.remove(targetPath);
        try {
            Logger.info("" + name);
            JSONObject data = new JSONObject();
            data.put("path", "file://" + targetPath);
            JSONObject json = BrivoViaClientJSBridge.genCallbackJson(true, "", data);
            JsBridgeDispatcher.sendCallback(browserTab, callbackId, json);
        } catch (Exception e) {
            Logger.warn(e);
        }

        Logger.info("", name, targetPath);
    }

    @Override
    public void onError(Exception e) {
        // On failure the temp file and both map entries are dropped, so neither map still lists
        // targetPath.
        tempFile.delete();
        owner.downloadedPaths.remove(targetPath);
        owner.pendingPaths.remove(targetPath);
        try {
            JSONObject json = BrivoViaClientJSBridge.genCallbackJson(false, "download url error:" + name, "");
            JsBridgeDispatcher.sendCallback(browserTab, callbackId, json);
        } catch (Exception e1) {
            Logger.warn(e);
        }

        Logger.info("", name, targetPath);
    }
}
